/*
 * Robolectric tests drive the real DetailPlayerActivity against TestBackend on a landscape TV
 * configuration. They assert on what the viewer sees and on what the app-wide player and
 * repositories hold. Each test starts as a non-member with empty history and My List, opens the
 * activity through an intent carrying a subject id and type, then waits on conditions and advances
 * the main looper clock so ads, playback and saves can happen. The scenarios cover list rendering,
 * episode choice and saved history, My List across a reopen, switching quality in full screen, the
 * short-TV grid and the preview limit that opens the VIP page.
 */
package com.transsion.tvui.activity

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvplayer.TvPlayerView
import com.transsion.tvui.R
import com.transsion.tvui.constants.VipPayPageFrom
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** The detail page of a TV show: title, seasons, episodes; choosing an episode plays it; My List. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class DetailPlayerActivityTest {

    @Before
    fun setUp() = runBlocking {
        // TvServiceLocator outlives each test, so membership, history and My List are reset before
        // every one.
        TestBackend.start()
        TvServiceLocator.setVipState(false)
        TvServiceLocator.historyRepository.clearAll()
        TvServiceLocator.collectionRepository.clearAll()
    }

    private var controller: ActivityController<DetailPlayerActivity>? = null

    /** The player and its callbacks are app-wide: the screen is closed after each test. */
    @After
    fun tearDown() {
        // Uses safe calls because a test that never opened a screen has no controller. Pausing
        // also lets the fragment unregister its player callback.
        controller?.pause()?.stop()?.destroy()
    }

    private fun open(subjectId: String, subjectType: Int): DetailPlayerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailPlayerActivity::class.java)
            .putExtra("subjectId", subjectId).putExtra("subjectType", subjectType)
        // setup() takes the activity through create, start and resume. The controller is kept so
        // tests and tearDown can drive the lifecycle.
        return Robolectric.buildActivity(DetailPlayerActivity::class.java, intent).setup().also { controller = it }.get()
    }

    /**
     * Opens subject t1 as type 2 and waits until the title and at least one episode are drawn,
     * because data loads asynchronously.
     */
    private fun openRiverTown(): DetailPlayerActivity = open("t1", 2).also { activity ->
        waitFor { activity.findViewById<TextView>(R.id.tvTitle).text.isNotEmpty() && activity.texts(R.id.rvEpisodes).isNotEmpty() }
    }

    /**
     * Moves the main looper clock forward and runs everything scheduled within that time, which is
     * how ad timers and playback progress advance.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Reads each row's text from whichever of the episode number or season label the item holds.
     * It reads only the attached children, not the adapter's full list.
     */
    private fun DetailPlayerActivity.texts(id: Int): List<String> {
        val list = findViewById<RecyclerView>(id)
        return (0 until list.childCount).map { i ->
            val item = list.getChildAt(i)
            (item.findViewById<TextView>(R.id.tvEpisodeNum) ?: item.findViewById(R.id.tvSeasonLabel)).text.toString()
        }
    }

    @Test
    fun showsTitleSeasonsAndEpisodes() {
        val activity = openRiverTown()
        assertEquals("River Town", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(listOf("S1", "S2"), activity.texts(R.id.rvSeasons))
        assertEquals(listOf("01", "02", "03", "04", "05", "06"), activity.texts(R.id.rvEpisodes))
    }

    @Test
    fun choosingEpisodeTwoPlaysItAndSavesHistory() {
        val activity = openRiverTown()
        waitFor { activity.isAdShowing() } // a non-member's pre-roll ad, then episode 1
        // Six seconds of looper time carries the ad through before the first episode starts.
        advance(6_000)
        waitFor { PlayerHolder.isPlaying() }
        // Child 1 is the second episode of the browsed first season.
        activity.findViewById<RecyclerView>(R.id.rvEpisodes).getChildAt(1).performClick()
        waitFor { PlayerHolder.currentStream()?.url?.contains("/t1/1/2/") == true && PlayerHolder.isPlaying() }
        val start = PlayerHolder.getPositionMs()
        advance(3_000)
        // At least 2 of the 3 advanced seconds must show up as progress, which leaves slack for
        // start-up.
        assertTrue(PlayerHolder.getPositionMs() >= start + 2_000)
        // browsing S2 shows its four episodes and leaves S1's episode 2 playing
        activity.findViewById<RecyclerView>(R.id.rvSeasons).getChildAt(1).performClick()
        waitFor { activity.texts(R.id.rvEpisodes) == listOf("01", "02", "03", "04") }
        // Pausing runs the fragment's onPause save. The record must name the played episode, not
        // the season that was only browsed.
        controller!!.pause()
        waitFor { runBlocking { TvServiceLocator.historyRepository.getHistory("t1") }?.let { it.se to it.ep } == (1 to 2) }
    }

    @Test
    fun myListTogglePersists() {
        val activity = openRiverTown()
        activity.findViewById<View>(R.id.btnCollection).performClick()
        waitFor { runBlocking { TvServiceLocator.collectionRepository.loadCollections() }.any { it.subjectId == "t1" } }
        // The screen is fully destroyed, so the next screen must read My List back from the
        // repository.
        controller!!.pause().stop().destroy()
        val again = openRiverTown()
        waitFor { again.findViewById<TextView>(R.id.tvCollection).text.toString() == "Remove from My List" }
    }

    @Test
    fun fullScreenShowsTheControlBarAndSwitchesQuality() {
        val activity = openRiverTown()
        waitFor { activity.isAdShowing() }
        advance(6_000)
        waitFor { PlayerHolder.isPlaying() }
        // Five more seconds give a position that can be compared once the quality has switched.
        advance(5_000)
        val before = PlayerHolder.getPositionMs()
        activity.findViewById<View>(R.id.btnPlayFullScreen).performClick()
        // Draining the looper lets the full-screen switch and the control bar layout finish before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle()
        val controlBar = activity.findViewById<TvPlayerView>(R.id.tvPlayerView).getControlBar()
        assertTrue(controlBar.isShown)
        assertEquals("720P", controlBar.tvQuality.text.toString())
        // DOWN, DOWN, UP: the quality options on 720P (1080P at its left is for members); RIGHT, OK: 480P.
        listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
            .forEach { code ->
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
                shadowOf(Looper.getMainLooper()).idle()
            }
        waitFor { PlayerHolder.currentStream()?.url?.endsWith("/480.mp4") == true && PlayerHolder.isPlaying() }
        assertEquals("480P", controlBar.tvQuality.text.toString())
        val start = PlayerHolder.getPositionMs()
        // The new stream must start no earlier than where the old one was, so the position carries
        // over the switch.
        assertTrue("the new stream starts at $start ms, the old one was at $before ms", start >= before)
        advance(2_000)
        assertTrue(PlayerHolder.getPositionMs() > start)
    }

    /** The VIP page asked for through its route. */
    private fun startedVipPage(): Intent? {
        // Each call removes and returns the next activity Robolectric recorded as started, or null
        // when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun shortTvShowsItsEpisodeGridAndALockedEpisodeOpensTheVipPage() {
        val activity = open("s1", 7)
        val grid = activity.findViewById<RecyclerView>(R.id.rvEpisodes)
        // Waits until the adapter holds all 30 episodes and more than three items are drawn, so
        // child 2 exists.
        waitFor { (grid.adapter?.itemCount ?: 0) == 30 && grid.childCount > 3 }
        assertEquals(listOf("01", "02", "03"), activity.texts(R.id.rvEpisodes).take(3))
        grid.getChildAt(2).performClick() // episode 3: past the free episodes of a non-member
        var vipPage: Intent? = null
        waitFor { startedVipPage()?.also { vipPage = it } != null }
        // The source extra tells the VIP page that it was opened by trying to play a locked
        // episode.
        assertEquals(VipPayPageFrom.CONTENT_VIP_PLAY_OK.value, vipPage!!.getStringExtra("pageFrom"))
        assertEquals("s1", vipPage!!.getStringExtra("subjectId"))
    }

    @Test
    fun reachingThePreviewLimitSendsANonMemberToTheVipPage() {
        val activity = open("t2", 2) // a members' title: episodes from the 3rd are previews of 300 s
        waitFor { activity.texts(R.id.rvEpisodes).size >= 3 && activity.isAdShowing() }
        advance(6_000)
        activity.findViewById<RecyclerView>(R.id.rvEpisodes).getChildAt(2).performClick()
        waitFor { PlayerHolder.currentStream()?.url?.contains("/t2/1/3/") == true && PlayerHolder.isPlaying() }
        advance(1_000)
        // After one second of preview no VIP page has been opened yet.
        assertEquals(null, startedVipPage())
        // Seeking to one second before the 300 s limit lets the two advanced seconds cross it.
        PlayerHolder.seekTo(299_000)
        advance(2_000)
        var vipPage: Intent? = null
        waitFor { startedVipPage()?.also { vipPage = it } != null }
        assertEquals(VipPayPageFrom.CONTENT_VIP_AUTO.value, vipPage!!.getStringExtra("pageFrom"))
        // Reaching the limit also stops playback, not only opens the page.
        assertTrue(!PlayerHolder.isPlaying())
    }
}
