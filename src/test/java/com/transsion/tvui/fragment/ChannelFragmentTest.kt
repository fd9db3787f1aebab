/*
 * Hosts ChannelFragment in a plain AppCompatActivity under Robolectric and checks what it shows
 * for a known tab id and an unknown one served by TestBackend. open builds the fragment through
 * newInstance and attaches it at once. Each test then waits with waitFor for the content or error
 * state, which loads on another thread, before asserting on the ChannelBinding views.
 */
package com.transsion.tvui.fragment

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.binding.ChannelBinding
import android.view.ViewGroup
import android.widget.TextView
import com.transsion.tvui.R
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ChannelFragmentTest {

    /** Runs the main looper until [done] holds (the backend answers on another thread). */
    private fun open(tabId: String): ChannelFragment {
        // The backend is started before the fragment exists, so the fragment's first request is
        // answered.
        TestBackend.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ChannelFragment.newInstance("TV Shows", tabId, "tv")
        // commitNow attaches the fragment synchronously, so getBinding returns its views as soon
        // as open returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    @Test
    fun channelTabShowsItsBannerAndRows() {
        val fragment = open("tv")
        val binding = fragment.getBinding() as ChannelBinding
        // Rows are added once the backend answers, so the wait holds until the first row appears.
        waitFor { binding.sectionContainer.childCount > 0 }

        assertEquals(View.VISIBLE, binding.channelScrollView.visibility)
        assertEquals("Night Shift", binding.bannerTitle.text.toString())
        assertEquals(2, binding.bannerRecycler.adapter!!.itemCount)
        val row = binding.sectionContainer.getChildAt(0) as ViewGroup
        assertEquals("Popular TV Shows", row.findViewById<TextView>(R.id.sectionTitle).text.toString())
        val posters = row.getChildAt(1) as RecyclerView
        // Poster cells are laid out after their row appears, hence a second wait before counting
        // them.
        waitFor { posters.childCount == 3 }
        assertEquals(3, posters.adapter!!.itemCount)
    }

    @Test
    fun unknownTabShowsTheErrorState() {
        val fragment = open("no_such_tab")
        val binding = fragment.getBinding() as ChannelBinding
        // For an unknown tab the page state becomes NETWORK_ERROR. The scroll view is then GONE,
        // and focusRetryButton must report that the retry button took focus.
        waitFor { fragment.currentPageState() == com.transsion.baseui.fragment.BaseStateHostFragment.PageState.NETWORK_ERROR }
        assertEquals(com.transsion.baseui.fragment.BaseStateHostFragment.PageState.NETWORK_ERROR, fragment.currentPageState())
        assertEquals(View.GONE, binding.channelScrollView.visibility)
        assertTrue(fragment.focusRetryButton())
    }
}
