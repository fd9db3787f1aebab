package com.transsion.tvui

import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.ContentListBinding
import app.binding.DrawerCastCrewBinding
import app.binding.HistoryEditBinding
import app.binding.HomeSectionRowBinding
import app.binding.LiveDetailBinding
import app.binding.MovieListBinding
import app.binding.SearchBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {
    /** Each binding in the build finds every view it names, with its type, in the layout written for it. */
    @Test
    fun bindingsInTheBuildInflateTheirLayouts() {
        val context = RuntimeEnvironment.getApplication()
        val inflater = LayoutInflater.from(context)
        val parent = FrameLayout(context)
        assertEquals(R.id.contentListFragmentContainer, ContentListBinding.inflate(inflater).contentListFragmentContainer.id)
        assertEquals(R.id.historyEditFragmentContainer, HistoryEditBinding.inflate(inflater).historyEditFragmentContainer.id)
        assertEquals(R.id.movieListFragmentContainer, MovieListBinding.inflate(inflater).movieListFragmentContainer.id)
        assertEquals(R.id.searchFragmentContainer, SearchBinding.inflate(inflater).searchFragmentContainer.id)
        assertEquals(R.id.playerViewContainer, LiveDetailBinding.inflate(inflater).playerViewContainer.id)
        assertEquals(R.id.tvCastRole, DrawerCastCrewBinding.inflate(inflater, parent, false).tvCastRole.id)
        assertEquals(R.id.sectionTitle, HomeSectionRowBinding.inflate(inflater, parent, true).sectionTitle.id)
    }
}
