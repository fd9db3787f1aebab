package com.transsion.subroom.ad

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.transsion.subroom.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashAdControllerTest {

    private fun splash(onFinished: () -> Unit): Pair<AppCompatActivity, SplashAdController> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(R.layout.activity_splash)
        val controller = SplashAdController(activity, null, onFinished)
        controller.loadSplashAd(activity.lifecycleScope)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return activity to controller
    }

    @Test
    fun houseAdShowsWithCountdownAndEndsTheSplash() {
        var finished = 0
        val (activity, _) = splash { finished++ }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.splashAdContainer).visibility)
        assertEquals("10", activity.findViewById<TextView>(R.id.splashAdCountdown).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.splashAdSkipHint).text.startsWith("Press"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(1, finished)
    }

    @Test
    fun backSkipsOnlyWhileTheAdIsShown() {
        var finished = 0
        val (_, controller) = splash { finished++ }
        assertTrue(controller.skipOnBack())
        assertEquals(1, finished)
        // the countdown stopped: no second end, and BACK is no longer the splash's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(1, finished)
        assertEquals(false, controller.skipOnBack())
    }
}
