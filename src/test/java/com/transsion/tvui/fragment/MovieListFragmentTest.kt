/*
 * Checks that a movie-list deep link, routed through TheRouter, opens MovieListActivity with its
 * page title and titled poster cards, and that scrolling to the last card of the first page loads
 * a second page.
 */
package com.transsion.tvui.fragment

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.therouter.TheRouter
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import com.transsion.tvui.R
import com.transsion.tvui.activity.MovieListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MovieListFragmentTest {

    @Test
    fun deepLinkShowsTitledPostersAndPages() {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        TheRouter.build("tv://movielist?movieListId=kids").navigation(app)
        // Robolectric records the intent the router started instead of launching it.
        // nextStartedActivity takes that intent, so the activity is built exactly as the route
        // asked.
        val activity = Robolectric.buildActivity(MovieListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.contentGridRecycler)
        // The first page holds 24 items. The childCount check also waits until cards are laid out,
        // so getChildAt(0) below has a view to read.
        waitFor { grid.adapter!!.itemCount == 24 && grid.childCount > 0 }
        assertEquals("Movie List", activity.findViewById<TextView>(R.id.tvPageTitle).text.toString())
        assertEquals("Sunny Blocks", grid.getChildAt(0).findViewById<TextView>(R.id.posterCardTitle).text.toString())
        // scrolling to the end loads page 2 (24 more of the 51 kids titles)
        grid.scrollToPosition(23)
        waitFor { grid.adapter!!.itemCount == 48 }
    }
}
