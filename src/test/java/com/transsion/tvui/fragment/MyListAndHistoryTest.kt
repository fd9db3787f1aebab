/*
 * Drives the My List and watch-history screens and their edit screens through their routes, on
 * repositories that setUp empties before each test. saveTwoTitles seeds both stores with a movie
 * and a TV show. open navigates by route, checks that the started intent targets the expected
 * activity, builds it and lets the main looper settle. grid forces a 960x540 measure and layout so
 * the RecyclerView has child cards, and titles reads their texts. Each test then clicks and checks
 * either the views or the stores.
 */
package com.transsion.tvui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.therouter.TheRouter
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.db.CollectionEntity
import com.transsion.tvdata.db.HistoryEntity
import com.transsion.tvui.R
import com.transsion.tvui.activity.CollectionActivity
import com.transsion.tvui.activity.CollectionEditActivity
import com.transsion.tvui.activity.HistoryActivity
import com.transsion.tvui.activity.HistoryEditActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** My List, watch history and their edit screens over the data layer's store. */
@RunWith(RobolectricTestRunner::class)
class MyListAndHistoryTest {

    /**
     * A getter, so each use asks Robolectric for the current application rather than keeping one
     * from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = runBlocking {
        TestBackend.start()
        TvServiceLocator.collectionRepository.clearAll()
        TvServiceLocator.historyRepository.clearAll()
    }

    private fun saveTwoTitles() = runBlocking {
        // Harvest Run gets the larger createTime and updateTime (2 against 1), and every list
        // check below expects it first.
        TvServiceLocator.collectionRepository.insert(CollectionEntity("m1", title = "Harvest Run", subjectType = 1, createTime = 2))
        TvServiceLocator.collectionRepository.insert(CollectionEntity("t1", title = "River Town", subjectType = 2, createTime = 1))
        val history = TvServiceLocator.historyRepository
        history.saveHistory(HistoryEntity(subjectId = "m1", title = "Harvest Run", subjectType = 1, progress = 3_000, totalDuration = 6_000, updateTime = 2))
        // River Town's progress of 9000 is beyond its totalDuration of 6000, while Harvest Run is
        // at 3000 of 6000. The history test reads these as 100% and 50%.
        history.saveHistory(HistoryEntity(subjectId = "t1", se = 1, ep = 2, title = "River Town", subjectType = 2, progress = 9_000, totalDuration = 6_000, updateTime = 1))
    }

    /** Starts the screen the way the app does: by its route, then the activity the router asked for. */
    private fun <T : Activity> open(path: String, type: Class<T>, vararg extras: Pair<String, String>): T {
        val navigator = TheRouter.build(path)
        // Each pair becomes a string extra on the route. withString is the only kind used, so this
        // helper cannot pass other extra types.
        extras.forEach { (key, value) -> navigator.withString(key, value) }
        navigator.navigation(app)
        // The router's start request is recorded by Robolectric, not launched. The assert fails at
        // once if the route maps to another activity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        // setup() runs create, start and resume. settle afterwards lets the screen's loading
        // finish before the caller reads views.
        return Robolectric.buildActivity(type, intent).setup().get().also { settle() }
    }

    private fun settle() {
        // Alternates draining the main looper with short real sleeps, five times (about 100 ms of
        // sleep in all), so results posted from background work get a chance to arrive and run.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun Activity.grid(id: Int): RecyclerView = findViewById<RecyclerView>(id).also {
        // Forcing measure and layout at 960x540 makes the RecyclerView bind its visible cards, so
        // getChildAt works in the tests.
        it.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 960, 540)
    }

    /**
     * Reads only attached children, so cards that are not laid out are not listed.
     */
    private fun RecyclerView.titles() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(titleId(this)).text.toString() }

    /**
     * History cards use their own title id. Every other grid read here holds poster cards.
     */
    private fun titleId(grid: RecyclerView) = if (grid.id == R.id.historyRecycler) R.id.historyCardTitle else R.id.posterCardTitle

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        settle()
    }

    /**
     * Each call takes the next recorded start, so it must come right after the click that opened
     * detail.
     */
    private fun detailIntent(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun myListShowsSavedTitlesFiltersAndOpensDetail() {
        saveTwoTitles()
        val activity = open("/tv/collection", CollectionActivity::class.java)
        val grid = activity.grid(R.id.collectionRecycler)
        assertEquals(listOf("Harvest Run", "River Town"), grid.titles())

        // The TV show tab leaves only River Town, the title with subjectType 2.
        activity.click(R.id.tabTvShow)
        assertEquals(listOf("River Town"), activity.grid(R.id.collectionRecycler).titles())

        // Fetching the grid again re-runs layout after the filter, so child 0 is the River Town
        // card.
        activity.grid(R.id.collectionRecycler).getChildAt(0).performClick()
        val intent = detailIntent()
        assertEquals("t1", intent.getStringExtra("subjectId"))
        assertEquals(2, intent.getIntExtra("subjectType", 0))
    }

    @Test
    fun historyShowsSavedTitlesWithProgressAndResumes() {
        saveTwoTitles()
        // The two extras must come back on the activity's source and sourceSubjectId, which shows
        // route extras reach it.
        val activity = open("/tv/history", HistoryActivity::class.java, "historySource" to "live", "historySourceSubjectId" to "x9")
        assertEquals("live" to "x9", activity.source to activity.sourceSubjectId)
        val grid = activity.grid(R.id.historyRecycler)
        assertEquals(listOf("Harvest Run", "River Town"), grid.titles())
        // progress past the duration shows as 100%
        val progress = (0 until 2).map { grid.getChildAt(it).findViewById<TextView>(R.id.historyWatchProgress).text.toString() }
        assertEquals(listOf("Watched 50%", "Watched 100%"), progress)

        grid.getChildAt(0).performClick()
        val intent = detailIntent()
        assertEquals("m1", intent.getStringExtra("subjectId"))
        // pageFrom tells detail that it was opened from history.
        assertEquals("history", intent.getStringExtra("pageFrom"))
    }

    @Test
    fun editScreensDeleteTheChosenTitleFromTheStore() = runBlocking {
        saveTwoTitles()
        val myList = open("/tv/collection_edit", CollectionEditActivity::class.java)
        // On the edit screen a card click deletes the title. Child 0 is Harvest Run, so only t1
        // should remain in the store.
        myList.grid(R.id.collectionRecycler).getChildAt(0).performClick()
        settle()
        assertEquals(listOf("t1"), TvServiceLocator.collectionRepository.loadCollections().map { it.subjectId })

        val history = open("/tv/history_edit", HistoryEditActivity::class.java)
        // Child 1 in history is River Town, so m1 remains. The grid is read again to check that
        // the screen dropped it too.
        history.grid(R.id.historyRecycler).getChildAt(1).performClick()
        settle()
        assertEquals(listOf("m1"), TvServiceLocator.historyRepository.observeAll().first().map { it.subjectId })
        assertEquals(listOf("Harvest Run"), history.grid(R.id.historyRecycler).titles())
    }

    @Test
    fun clearAsksFirstThenEmptiesTheStore() = runBlocking {
        saveTwoTitles()
        val activity = open("/tv/history", HistoryActivity::class.java)
        // Looked up once before the clicks, so the same view is checked both as it shows and as it
        // hides.
        val dialog = activity.findViewById<View>(R.id.historyConfirmDialog)
        activity.click(R.id.actionClear)
        assertEquals(View.VISIBLE, dialog.visibility)
        // Back closes the question and keeps the page and the titles
        activity.onBackPressed()
        assertEquals(View.GONE, dialog.visibility)
        assertTrue(!activity.isFinishing)
        assertEquals(2, TvServiceLocator.historyRepository.observeAll().first().size)

        activity.click(R.id.actionClear)
        // Clearing takes two clicks: actionClear opens the question, and the confirm button
        // empties the store and shows the empty state.
        activity.click(R.id.btnHistoryConfirmClear)
        assertTrue(TvServiceLocator.historyRepository.observeAll().first().isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.historyEmptyState).visibility)

        val myList = open("/tv/collection", CollectionActivity::class.java)
        myList.click(R.id.actionClear)
        myList.click(R.id.btnCollectionConfirmClear)
        assertTrue(TvServiceLocator.collectionRepository.loadCollections().isEmpty())
    }

    @Test
    fun emptyStoreShowsTheEmptyHint() {
        // No titles are saved, so the store stays as setUp left it: empty.
        val activity = open("/tv/collection", CollectionActivity::class.java)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.collectionEmptyHint).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.collectionRecycler).visibility)
    }
}
