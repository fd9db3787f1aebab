/*
 * Robolectric tests host HomeFragment in a plain AppCompatActivity backed by TestBackend and check
 * the home rows and what selecting an item opens. openHome starts the backend, adds the fragment
 * to the content view with commitNow and waits until section rows exist before returning the
 * binding. A selection is simulated by focusing a view, sending ENTER down and up, then draining
 * the main looper. Started activities are read back from Robolectric's shadow application to check
 * their component and extras.
 */
package com.transsion.tvui.fragment

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import binding.HomeBinding
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.db.HistoryEntity
import com.transsion.tvui.R
import kotlinx.coroutines.runBlocking
import com.transsion.tvui.ad.HomeShelfAdPopupDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The qualifiers give a landscape television screen of 960 by 540 dp at density 1.0.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class HomeFragmentTest {

    /**
     * Set by openHome, then used for recreate and for reaching the fragment manager.
     */
    private lateinit var controller: ActivityController<AppCompatActivity>

    private fun openHome(): HomeBinding {
        TestBackend.start()
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val fragment = HomeFragment()
        // commitNow creates the view synchronously, so getBinding returns non-null on the next
        // line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val binding = fragment.getBinding()!!
        // Sections arrive asynchronously, and the tests index rows only after at least one exists.
        waitFor { binding.sectionContainer.childCount > 0 }
        return binding
    }

    /** Focus on [view] and OK on the remote, as a viewer picks it. */
    private fun pressOk(view: View) {
        view.requestFocus()
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Children of sectionContainer are rows. Within a row, child 1 is the horizontal poster list.
     */
    private fun row(binding: HomeBinding, index: Int) = binding.sectionContainer.getChildAt(index) as ViewGroup

    @Test
    fun homeShowsBannerContinueWatchingAndRows() {
        runBlocking {
            TvServiceLocator.historyRepository.clearAll() // the locator outlives a test: start from an empty store
            // Progress 30 of a total of 100 is stored, which the card must show as "Watched 30%".
            TvServiceLocator.historyRepository.saveHistory(
                HistoryEntity(subjectId = "t2", title = "Night Shift", subjectType = 2, progress = 30, totalDuration = 100),
            )
        }
        val binding = openHome()
        waitFor { binding.sectionList.childCount > 0 }

        assertEquals("River Town", binding.bannerTitle.text.toString())
        // The backend's banner holds three items, and the first one is shown in the title.
        assertEquals(3, binding.bannerRecycler.adapter!!.itemCount)
        assertEquals(View.VISIBLE, binding.sectionList.visibility)
        // the watched title, then "All history"
        assertEquals(2, binding.sectionList.adapter!!.itemCount)
        val card = binding.sectionList.getChildAt(0)
        assertEquals("Night Shift", card.findViewById<TextView>(R.id.historyCardTitle).text.toString())
        assertEquals("Watched 30%", card.findViewById<TextView>(R.id.historyWatchProgress).text.toString())
        assertEquals("Trending", row(binding, 0).findViewById<TextView>(R.id.sectionTitle).text.toString())
        // The first row's poster list holds four items from the backend.
        assertEquals(4, (row(binding, 0).getChildAt(1) as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun enterOnAPosterOpensTheDetailPage() {
        val binding = openHome()
        val posters = row(binding, 0).getChildAt(1) as RecyclerView
        waitFor { posters.childCount > 1 }
        // The second poster, whose intent must carry subject id m2.
        val poster = posters.getChildAt(1)
        pressOk(poster)

        // Selecting a poster starts the detail activity, which is checked by its class name.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.transsion.tvui.activity.DetailPlayerActivity", intent.component?.className)
        assertEquals("m2", intent.getStringExtra("subjectId"))
    }

    @Test
    fun sportsRowShowsTheMatchesAndEnterOpensTheLivePage() {
        val binding = openHome()
        waitFor { binding.sportRecycler.childCount > 1 }

        // the ended match is left out; the live one comes first
        assertEquals("City League", binding.sportTitle.text.toString())
        assertEquals(2, binding.sportRecycler.adapter!!.itemCount)
        val live = binding.sportRecycler.getChildAt(0)
        assertEquals("Sharks", live.findViewById<TextView>(R.id.sportTeamHomeName).text.toString())
        // A match that has not scored shows "0 - 0" in the centre text.
        assertEquals("0 - 0", live.findViewById<TextView>(R.id.sportCenterPrimaryText).text.toString())
        assertEquals("Live", live.findViewById<TextView>(R.id.sportBottomStatusText).text.toString())
        val upcoming = binding.sportRecycler.getChildAt(1)
        assertEquals("Upcoming", upcoming.findViewById<TextView>(R.id.sportBottomStatusText).text.toString())

        pressOk(upcoming)

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("com.transsion.tvui.activity.LiveDetailActivity", intent.component?.className)
        assertEquals("g3", intent.getStringExtra("matchId"))
        // The default true makes a missing extra fail the check, so the page must be asked for
        // explicitly as not full screen.
        assertEquals(false, intent.getBooleanExtra("fullScreen", true))
    }

    @Test
    fun shelfAdRowShowsTheHouseAdAndOkOpensItsPageInThePopup() {
        val binding = openHome()
        val adRow = binding.sectionContainer.findViewById<ViewGroup>(R.id.homeAdRowContainer)
        // The ad row is laid out from the start and waits until it becomes visible.
        waitFor { adRow.visibility == View.VISIBLE }

        // between the first two operating rows
        assertEquals(1, binding.sectionContainer.indexOfChild(adRow))
        // The first child of the native view is a TextView holding the ad copy.
        val adText = (adRow.findViewById<ViewGroup>(R.id.homeAdNativeView).getChildAt(0) as TextView).text.toString()
        assertTrue(adText, adText.contains("Tordador Premium"))

        pressOk(adRow)

        // Looks the popup up in HomeFragment's child fragment manager each time it is called, so
        // after recreate it reaches the restored fragment rather than the destroyed one.
        fun popups() = controller.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().childFragmentManager
        // Reads the URL the shadow WebView last loaded inside the popup.
        fun pageUrl(popup: HomeShelfAdPopupDialogFragment) =
            shadowOf(popup.requireView().findViewById<android.webkit.WebView>(R.id.homeAdPopupWebView)).lastLoadedUrl
        val url = pageUrl(popups().findFragmentByTag("HomeShelfAdPopupDialog") as HomeShelfAdPopupDialogFragment)
        // The page is loaded as an inline data URL.
        assertTrue(url.startsWith("data:text/html"))
        // the system re-creates the screen: the popup comes back with its page
        controller.recreate()
        // Draining the looper lets the restored fragments and the dialog come back before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        val popups = popups()
        val popup = popups.findFragmentByTag("HomeShelfAdPopupDialog") as HomeShelfAdPopupDialogFragment
        assertTrue(popup.requireDialog().isShowing)
        // The recreated popup loads the same page as before.
        assertEquals(url, pageUrl(popup))
        // BACK closes it
        popup.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        // After BACK the dialog fragment is removed from the fragment manager.
        assertEquals(null, popups.findFragmentByTag("HomeShelfAdPopupDialog"))
    }
}
