/*
 * Opens ContentListActivity as a deep link would: TheRouter navigates from the application, and
 * the recorded start intent is checked for the right component and then used to build the
 * activity. The tests read the titles of the laid-out poster cards and click chips in the genre
 * and country filter rows, waiting each time for the grid to reload. They also move focus to the
 * last card of the first page to make the next page load.
 */
package com.transsion.tvui.fragment

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.therouter.TheRouter
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import com.transsion.tvui.R
import com.transsion.tvui.activity.ContentListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The content list opened by an operating row's deep link, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ContentListFragmentTest {

    @Before
    fun setUp() {
        TestBackend.start()
    }

    private fun open(deepLink: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Under Robolectric, navigation records the start intent instead of launching. The
        // activity is built from that intent below, so the deep link's extras reach it.
        TheRouter.build(deepLink).navigation(app)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ContentListActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ContentListActivity::class.java, intent).setup().get()
    }

    /**
     * The poster grid that both titles and the paging test read.
     */
    private fun Activity.grid(): RecyclerView = findViewById(R.id.contentGridRecycler)

    /** Titles of the cards laid out (placeholders have none). */
    private fun Activity.titles(): List<String> = (0 until grid().childCount)
        .mapNotNull { grid().getChildAt(it).findViewById<TextView>(R.id.posterCardTitle)?.text?.toString() }
        .filter { it.isNotEmpty() }

    /**
     * Picks the chip whose text matches exactly among the laid-out children of the given filter
     * row. first throws NoSuchElementException if no such chip is shown.
     */
    private fun Activity.chip(row: Int, name: String) = findViewById<RecyclerView>(row).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) as TextView }.first { it.text == name }
    }

    @Test
    fun deepLinkShowsTheTabsTitlesAndAChipNarrowsThemAllWidensAgain() {
        val activity = open("tv://category?tab=movie")
        waitFor { activity.titles().size == 3 }
        assertEquals(listOf("Harbor Lights", "Harvest Run", "Quiet Comedy"), activity.titles())
        // Filters combine: Action alone leaves one title, and adding Japan leaves none.
        activity.chip(R.id.genreFilterRecycler, "Action").performClick()
        waitFor { activity.titles() == listOf("Harvest Run") }
        activity.chip(R.id.countryFilterRecycler, "Japan").performClick()
        waitFor { activity.titles().isEmpty() }
        // "All" sends no filter of that type
        activity.chip(R.id.countryFilterRecycler, "All").performClick()
        waitFor { activity.titles() == listOf("Harvest Run") }
        activity.chip(R.id.genreFilterRecycler, "All").performClick()
        waitFor { activity.titles().size == 3 }
    }

    @Test
    fun focusOnTheLastRowLoadsTheNextPage() {
        val activity = open("tv://category?tab=kids")
        val grid = activity.grid()
        // At least 48 items means the first page has loaded, and position 47 is its last card.
        waitFor { (grid.adapter?.itemCount ?: 0) >= 48 }
        grid.scrollToPosition(47)
        waitFor { grid.findViewHolderForAdapterPosition(47) != null }
        // Focus on the last card is what the test relies on to request the next page.
        grid.findViewHolderForAdapterPosition(47)!!.itemView.requestFocus()
        // 51 kids titles: page 2 holds the last 3, and the list then ends
        waitFor { grid.scrollToPosition(50); grid.findViewHolderForAdapterPosition(50)?.itemView?.findViewById<TextView>(R.id.posterCardTitle)?.text?.isNotEmpty() == true }
        // The bound of 52 allows the 51 titles plus one more item, and rules out another page
        // being appended after the list ended.
        assertTrue(grid.adapter!!.itemCount <= 52)
    }
}
