/*
 * Tests the main TV activity under Robolectric against TestBackend: the tabs shown before and
 * after the server's list arrives, the licence refusal, the region notice on first start, and
 * pressing back twice to leave. Some tests build the activity only through create and start, so
 * the licence check that runs in onResume does not fire. The test that calls setup() reaches
 * onResume and expects the licence screen. waitFor polls a condition until the asynchronous work
 * of the activity has caught up.
 */
package com.transsion.subroom.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.core.view.children
import com.community.oneroom.LicenseActivity
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import com.transsion.tvui.fragment.HomeFragment
import com.transsion.subroom.fragment.RegionNoticeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The qualifiers make the device a landscape television screen, 960 by 540 dp at mdpi, so the TV
 * layouts are used.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MainActivityTest {

    /**
     * Reads the labels of the tab bar in order; every child of the container is expected to be a
     * TextView.
     */
    private fun tabNames(activity: MainActivity) =
        activity.getBinding().tabContainer.children.map { (it as TextView).text.toString() }.toList()

    @Test
    fun defaultTabsThenTheServersTabs() {
        // Starts TestBackend, which the activity's requests are answered by.
        TestBackend.start()
        // created and started: the licence check (onResume) has not run yet
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().get()
        // The built-in tabs are shown at once, before the server answers.
        assertEquals(listOf("Home", "TV Shows", "Movies", "Anime", "Kids", "ShortTV", "Live TV"), tabNames(activity))
        // The home tab's fragment is attached from the start.
        assertTrue(activity.supportFragmentManager.fragments.any { it is HomeFragment })

        // The server's list spells the short-video tab "Short TV", so its appearance shows that
        // the server tabs replaced the defaults.
        waitFor { "Short TV" in tabNames(activity) }
        // Same order as the defaults; only the short-video label changed.
        assertEquals(listOf("Home", "TV Shows", "Movies", "Anime", "Kids", "Short TV", "Live TV"), tabNames(activity))
    }

    @Test
    fun theLicenceRefusalOpensTheLicenceScreenOnResume() {
        TestBackend.start()
        // setup() runs through onResume, where the licence check runs; the test name says the
        // backend refuses it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The activity the check started.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LicenseActivity::class.java.name, next.component?.className)
        // The main activity finishes once the licence screen opens.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun homeStartShowsTheRegionNoticeUntilItIsAnswered() {
        TestBackend.start()
        // Looks the notice dialog up by its tag; it is null once the dialog is gone.
        val notice = { a: MainActivity -> a.supportFragmentManager.findFragmentByTag("RegionNoticeFragment") as? RegionNoticeFragment }
        val first = Robolectric.buildActivity(MainActivity::class.java).create().start().get()
        // The check that shows the notice is asynchronous, so the test waits for the dialog to be
        // showing.
        waitFor(50) { notice(first)?.dialog?.isShowing == true }
        (notice(first)!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Answering dismisses the notice and removes its fragment.
        waitFor { notice(first) == null }
        // The neutral button opens the settings screen.
        val settings = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, settings.component?.className)
        // The settings screen learns it was opened on first start through this extra.
        assertEquals("firstopen", settings.getStringExtra("pageFrom"))

        // the next start's check finds the notice answered
        val next = Robolectric.buildActivity(MainActivity::class.java).create().start().get()
        // Reads the private regionNoticeHandled field by reflection, because the second start
        // shows nothing on screen to wait for.
        val handled = MainActivity::class.java.getDeclaredField("regionNoticeHandled").apply { isAccessible = true }
        // Waits until the second start's check has marked the notice as handled.
        waitFor(50) { handled.getBoolean(next) }
        // With the notice already answered, no notice fragment is added.
        assertNull(notice(next))
    }

    @Test
    fun backTwiceOnHomeLeavesTheApp() {
        TestBackend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().get()
        // The first back press on home does not leave the app.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // A second back press finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
