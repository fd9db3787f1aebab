/*
 * Drives the TV search screen through its on-screen keyboard and D-pad keys. open routes to the
 * screen and waits for the hot words and the first results. type clicks keyboard cells one letter
 * at a time. suggestions, tabs and results collect texts from the hot-word row, the tab row and
 * the result grid by walking the view tree. idle advances the main looper's clock without real
 * waiting, while waitFor polls for up to 5 s. Together they let the tests check debounced
 * suggestions, tab filtering, paging, the empty state and focus moves.
 */
package com.transsion.tvui.fragment

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import binding.SearchBinding
import com.therouter.TheRouter
import com.transsion.tvdata.TestBackend
import com.transsion.tvui.R
import com.transsion.tvui.activity.SearchActivity
import com.transsion.tvui.adapter.ContentGridAdapter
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SearchFragmentTest {
    private lateinit var activity: SearchActivity

    @Before
    fun open() {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        TheRouter.build("/tv/search").navigation(app)
        activity = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // the hot words load and the first one's results show
        waitFor { suggestions().isNotEmpty() && results().isNotEmpty() }
    }

    @Test
    fun typingShowsSuggestionsAndResults() {
        type("sky")
        waitFor { "Sky Blade" in suggestions() }
        // The typed word itself leads the suggestions, followed by the matches.
        assertEquals("sky", suggestions().first())
        waitFor { results() == listOf("Sky Blade") }
    }

    @Test
    fun clearedWordSearchesAgainWhenTheSameWordComesBack() {
        type("sky")
        waitFor { results() == listOf("Sky Blade") }
        // with no hot words to fall back on, clearing the box sends the results an empty word
        fragment().getViewModel().setSearchWord("")
        waitFor { results().isEmpty() }
        // Setting the same word again after the empty one must start a new search rather than be
        // treated as unchanged.
        fragment().getViewModel().setSearchWord("sky")
        waitFor { results() == listOf("Sky Blade") }
    }

    @Test
    fun wordWithoutMatchShowsEmptyState() {
        type("zzq")
        // stateText is null while the state view is hidden, so this waits until the empty state
        // actually shows.
        waitFor { stateText() == activity.getString(R.string.tv_search_no_content) }
        assertTrue(results().isEmpty())
    }

    @Test
    fun enterOnResultOpensDetail() {
        type("river")
        waitFor { results() == listOf("River Town") }
        // Focus must be on the results before Enter. The 100 ms idle lets focus land on the first
        // card.
        fragment().moveFocusToContent()
        idle(100)
        press(KeyEvent.KEYCODE_ENTER)
        val intent = shadowOf(activity).nextStartedActivity
        // The target class is checked by its name string, so this test does not import that
        // activity.
        assertEquals("com.transsion.tvui.activity.DetailPlayerActivity", intent.component?.className)
        assertEquals("t1", intent.getStringExtra("subjectId"))
        assertEquals(2, intent.getIntExtra("subjectType", 0))
        assertEquals("search", intent.getStringExtra("pageFrom"))
    }

    @Test
    fun suggestionsWaitForTheDebounce() {
        type("ha")
        // type has already idled 10 ms per letter, so 20 + 200 ms of looper time is still short of
        // the pause noted below.
        idle(200)
        // only the typed word until the typing has paused for 260 ms
        assertEquals(listOf("ha"), suggestions())
        waitFor { suggestions() == listOf("ha", "Harbor Lights", "Harvest Run") }
    }

    @Test
    fun tabSwitchShowsThatTypeOnly() {
        type("un")
        // The tab row lists All plus the types of the matches for "un", here a movie and a kids
        // title.
        waitFor { tabs() == listOf("All", "Movies", "Kids") && results() == listOf("Harvest Run", "Sunny Blocks") }
        // Focus alone switches the tab; no click is made.
        tabView("Kids").requestFocus()
        waitFor { results() == listOf("Sunny Blocks") }
        assertTrue(tabView("Kids").isSelected)
        tabView("All").requestFocus()
        waitFor { results() == listOf("Harvest Run", "Sunny Blocks") }
    }

    @Test
    fun focusOnTheLastRowsLoadsTheNextPage() {
        type("story")
        val grid = { fragment().getResultFragment()!!.binding!!.searchResultGridRecycler }
        // Counts only real cards, skipping any placeholder items the adapter also holds.
        val cards = { (grid().adapter as ContentGridAdapter).data.count { !it.isPlaceholder() } }
        waitFor { cards() == 24 }
        // Scrolling first gets position 23 laid out, so findViewHolderForAdapterPosition is not
        // null. Focusing that last of 24 cards should bring the count to 48.
        grid().scrollToPosition(23)
        idle(100)
        grid().findViewHolderForAdapterPosition(23)!!.itemView.requestFocus()
        waitFor { cards() == 48 }
    }

    @Test
    fun rightFromKeyboardEdgeGoesToSuggestionsAndBackReturnsThenCloses() {
        keyView("f").requestFocus()
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // DPAD_RIGHT from "f", at the keyboard's edge, must move focus into the hot-word row.
        assertTrue(binding().hotWordRecycler.hasFocus())
        press(KeyEvent.KEYCODE_BACK)
        assertTrue(keyView("f").isFocused)
        assertFalse(activity.isFinishing)
        // The second Back, with focus back on the keyboard, closes the screen. The 400 ms idle
        // gives the finish time to happen.
        press(KeyEvent.KEYCODE_BACK)
        idle(400)
        assertTrue(activity.isFinishing)
    }

    private fun fragment() = activity.getSearchFragment()!!
    private fun binding(): SearchBinding = fragment().binding!!

    private fun type(word: String) = word.forEach { c ->
        keyView(c.toString()).performClick()
        idle(10)
    }

    private fun keyView(key: String): View {
        val grid = binding().searchKeyboardRecycler
        // Searches only attached children, so the key must be on screen; first throws if no cell
        // matches.
        return (0 until grid.childCount).map { grid.getChildAt(it) }.first { (it as? TextView)?.text == key }
    }

    private fun tabView(title: String): View {
        val row = binding().searchTabRecycler
        // The cast assumes every child of the tab row is a TextView.
        return (0 until row.childCount).map { row.getChildAt(it) }.first { (it as TextView).text == title }
    }

    private fun suggestions(): List<String> = texts(binding().hotWordRecycler)
    private fun tabs(): List<String> = texts(binding().searchTabRecycler)
    private fun results(): List<String> =
        fragment().getResultFragment()?.binding?.searchResultGridRecycler?.let { texts(it, R.id.posterCardTitle) }.orEmpty()

    private fun stateText(): String? =
        fragment().getResultFragment()?.binding?.resultStateHost?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** The texts under [view] (of the views with [id] when given), in layout order. */
    private fun texts(view: View, id: Int = View.NO_ID): List<String> = when {
        view is TextView && (id == View.NO_ID || view.id == id) -> listOf(view.text.toString())
        // Recurses depth-first, visiting each group's children by index.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) }
        else -> emptyList()
    }

    private fun press(code: Int) {
        // Down and then up make one full key press, as the screen would get from a remote.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        idle(50)
    }

    /**
     * Advances the main looper's clock by ms and runs everything that falls due in that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the main looper and the backend run until [done] holds (at most 5 s). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            // On timeout the message dumps the three lists, to show what the screen held.
            check(System.currentTimeMillis() < end) { "timed out; suggestions=${suggestions()} tabs=${tabs()} results=${results()}" }
            idle(20)
            // The short real sleep lets backend replies progress between looper idles.
            Thread.sleep(5)
        }
    }
}
