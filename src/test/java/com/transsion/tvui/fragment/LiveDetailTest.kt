/*
 * Tests LiveDetailActivity across match states: countdown, live with selectable lines, finished,
 * and an unknown id. The activity is opened by its route through TheRouter and built from the
 * recorded start intent. Playback runs through the app-wide PlayerHolder, which tearDown releases
 * after every test. The non-member preview limit is checked by idling the main looper past 300
 * seconds, both on the page and in LiveFullScreenFragment. Reopening the same match shows that the
 * spent preview is remembered.
 */
package com.transsion.tvui.fragment

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.therouter.TheRouter
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvui.R
import com.transsion.tvui.activity.LiveDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The live match page opened by its route, against the backend stand-in's matches (g1 ended, g2
 * live, g3 starting in 90 minutes). The view model's package is instrumented so that its clock is
 * the looper's: advancing the looper is time passing.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi", instrumentedPackages = ["com.transsion.tvui.viewmodel"])
class LiveDetailTest {

    @Before
    fun setUp() {
        TestBackend.start()
        // Sets the looper clock to the real wall time, so the instrumented view model reads a time
        // that agrees with the match times TestBackend returns. g3 then shows 1h 30m.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // Each test starts as a non-member, and vipUserHasNoPreviewLimit switches to VIP itself.
        TvServiceLocator.setVipState(false)
    }

    @After
    fun tearDown() = PlayerHolder.release()

    private fun open(matchId: String): LiveDetailActivity {
        val app = RuntimeEnvironment.getApplication()
        // The route takes matchId as a string extra. The activity is built from the intent that
        // navigation recorded.
        TheRouter.build("/tv/live_detail").withString("matchId", matchId).navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(LiveDetailActivity::class.java, intent).setup().get()
    }

    /**
     * isShown is true only if the view and all its ancestors are visible, so a view inside a
     * hidden group counts as not shown.
     */
    private fun LiveDetailActivity.shown(id: Int) = findViewById<View>(id).isShown
    private fun LiveDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun LiveDetailActivity.lines() = findViewById<RecyclerView>(R.id.rvLiveLines)
    /**
     * True only while the player runs a stream whose URL ends with the given line, such as
     * g2/HD.m3u8.
     */
    private fun playing(line: String) = PlayerHolder.isPlaying() && PlayerHolder.currentStream()?.url?.endsWith(line) == true

    @Test
    fun notStartedMatchShowsTheCountdown() {
        val activity = open("g3")
        waitFor { activity.shown(R.id.countdownGroup) }
        // Ninety minutes until the start are formatted in hours and minutes, and the lines group
        // stays hidden before the match.
        assertEquals("1h 30m", activity.text(R.id.tvCountdownValue))
        assertTrue(activity.shown(R.id.tvNotStartedHint))
        assertFalse(activity.shown(R.id.linesGroup))
    }

    @Test
    fun liveMatchShowsScoreAndLinesAndPlaysThenAnotherLineSwitchesTheSource() {
        val activity = open("g2")
        // The HD line starts playing on its own, and the live score text reads 0 - 0.
        waitFor { playing("g2/HD.m3u8") }
        assertEquals("0 - 0", activity.text(R.id.tvMatchTime))
        assertEquals("Sharks", activity.text(R.id.tvHomeTeamName))
        waitFor { activity.lines().childCount == 2 }
        assertTrue(activity.shown(R.id.linesGroup))

        // Clicking the second line switches the source to the SD stream.
        activity.lines().getChildAt(1).performClick()
        waitFor { playing("g2/SD.m3u8") }
    }

    @Test
    fun nonVipPreviewEndsAfterItsTimeAndStaysEndedForTheMatch() {
        val activity = open("g2")
        waitFor { playing("g2/HD.m3u8") }
        // 299 seconds stay under the 300 s preview. The next 2 seconds cross it: the expired
        // layout appears, the player stops and the premium button can take remote focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299))
        assertTrue(PlayerHolder.isPlaying())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.shown(R.id.layoutPreviewExpired))
        assertFalse(PlayerHolder.isPlaying())
        assertTrue(activity.findViewById<View>(R.id.btnGoPremium).isFocusable)

        // the preview time is kept per match: coming back, it is still over
        activity.finish()
        // Reopening the same match shows the expired layout without any further time passing,
        // because the spent preview is kept per match id.
        val again = open("g2")
        waitFor { again.shown(R.id.layoutPreviewExpired) }
        assertFalse(PlayerHolder.isPlaying())
    }

    @Test
    fun vipUserHasNoPreviewLimit() {
        TvServiceLocator.setVipState(true)
        val activity = open("g2")
        waitFor { playing("g2/HD.m3u8") }
        // 400 seconds is well past the non-member limit. For a VIP neither the timer nor the
        // expired layout is shown, and playback continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400))
        assertFalse(activity.shown(R.id.layoutPreviewExpired))
        assertFalse(activity.shown(R.id.tvPreviewTimer))
        assertTrue(PlayerHolder.isPlaying())
    }

    @Test
    fun endedMatchShowsFinished() {
        val activity = open("g1")
        waitFor { activity.shown(R.id.layoutLiveFinished) }
        assertFalse(activity.shown(R.id.tvNotStartedHint))
        assertFalse(activity.shown(R.id.linesGroup))
    }

    @Test
    fun unknownMatchShowsTheErrorWithRetry() {
        val activity = open("nope")
        waitFor { activity.shown(R.id.btnRetry) }
        // The error text is compared with the string resource, so changing the wording does not
        // break the test.
        assertEquals(activity.getString(R.string.tv_live_error_info), activity.text(R.id.tvErrorInfo))
    }

    @Test
    fun fullScreenOpensKeepsThePreviewLimitAndBackReturns() {
        val activity = open("g2")
        waitFor { playing("g2/HD.m3u8") }
        activity.findViewById<View>(R.id.btnFullScreen).performClick()
        // The full-screen view is a fragment added under the tag LiveFullScreenFragment. Its title
        // joins the league and both team names.
        val fullScreen = activity.supportFragmentManager.findFragmentByTag("LiveFullScreenFragment") as LiveFullScreenFragment
        assertTrue(fullScreen.isVisible)
        assertEquals("City League - Sharks VS Bears",
            fullScreen.requireView().findViewById<TextView>(R.id.tvMatchTitle).text.toString())
        assertTrue(PlayerHolder.isPlaying())

        // the preview limit holds in full screen too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301))
        assertTrue(fullScreen.requireView().findViewById<View>(R.id.layoutPreviewExpired).isShown)
        assertFalse(PlayerHolder.isPlaying())

        // BACK removes the full-screen fragment, and the page underneath still shows the expired
        // state.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("LiveFullScreenFragment") == null)
        assertTrue(activity.shown(R.id.layoutPreviewExpired))
    }
}
