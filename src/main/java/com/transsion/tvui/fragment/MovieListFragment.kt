/*
 * Shows a poster grid for one titled list. initData starts collecting MovieListViewModel.uiState
 * while the view is STARTED, then asks the view model to load the list by title and id. Each state
 * is rendered into the adapter and kept, so a click maps its position back to the card. A scroll
 * listener asks for the next page near the end, and the first render with cards puts the focus on
 * the first poster.
 */
package com.transsion.tvui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.doOnNextLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.MovieListFragmentBinding
import com.therouter.TheRouter
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvui.adapter.PosterAdapter2
import com.transsion.tvui.viewmodel.MovieListUiState
import com.transsion.tvui.viewmodel.MovieListViewModel
import com.transsion.tvui.viewmodel.PosterItem
import focus.GridColumnCalculator
import image.ImageLoader
import kotlinx.coroutines.launch

/**
 * A titled poster list (the movie list of an operating item's movieListId); the next page loads
 * when the last row scrolls into view, and a poster opens its title.
 */
class MovieListFragment : BaseFragment<MovieListFragmentBinding>() {

    private val viewModel: MovieListViewModel by viewModels()
    /**
     * Last rendered state; openTitle looks cards up by adapter position, so it must match the list
     * that was submitted.
     */
    private var state = MovieListUiState()
    /**
     * Set on the first render that has cards, so the first poster gets the focus only once per
     * fragment instance, not again after the view is rebuilt.
     */
    private var firstCardsShown = false
    private val posterAdapter = PosterAdapter2(
        onBindCover = { cover, url, small -> ImageLoader.with(cover.context).load(url).thumbnail(small).into(cover) },
        onItemClick = { _, position -> openTitle(position) },
    )

    override fun createBinding(inflater: LayoutInflater) = MovieListFragmentBinding.inflate(inflater)

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        val grid = binding?.contentGridRecycler ?: return
        // The column count is computed from the screen width minus this view's horizontal padding.
        val span = GridColumnCalculator.computeColumnCount(
            resources.displayMetrics, resources.displayMetrics.widthPixels - view.paddingLeft - view.paddingRight, 120f, 12f,
        )
        val layoutManager = GridLayoutManager(requireContext(), span)
        grid.layoutManager = layoutManager
        grid.adapter = posterAdapter
        grid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Loads more once the last visible item is in the last row: with 6 columns and 30
                // items, any position from 24 up triggers it. It fires on every scroll step there,
                // so loadMore is called many times in a row.
                if (layoutManager.findLastVisibleItemPosition() >= posterAdapter.itemCount - span) viewModel.loadMore()
            }
        })
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view's STARTED state and is set up before the load is
            // requested.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.uiState.collect(::render) }
        }
        val args = requireArguments()
        viewModel.load(args.getString(ARG_TITLE).orEmpty(), args.getString(ARG_LIST_ID).orEmpty())
    }

    private fun render(newState: MovieListUiState) {
        state = newState
        val b = binding ?: return
        b.tvPageTitle.text = newState.title
        // Every state maps all cards again and submits the whole list; placeholder cards are
        // included, and openTitle ignores them.
        posterAdapter.submitList(newState.cards.map { PosterItem(it.subjectId, it.title, it.coverUrl, it.thumbnailUrl) })
        if (firstCardsShown || newState.cards.isEmpty()) return
        firstCardsShown = true
        // Waits for the next layout and then a post, so the first child view exists when it asks
        // for focus.
        b.contentGridRecycler.doOnNextLayout { it.post { b.contentGridRecycler.getChildAt(0)?.requestFocus() } }
    }

    private fun openTitle(position: Int) {
        // A position past the list, or a placeholder card, opens nothing.
        val card = state.cards.getOrNull(position)?.takeUnless { it.isPlaceholder } ?: return
        TheRouter.build("/tv/detail_player")
            .withString("subjectId", card.subjectId)
            .withInt("subjectType", card.subjectType)
            .withString("subjectCoverUrl", card.coverUrl)
            .withString("subjectThumbnail", card.thumbnailUrl)
            .withString("pageFrom", "movie_list")
            .withInt("entryPosition", position)
            .navigation(activity)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_LIST_ID = "matchId"
        private const val ARG_FULL_SCREEN = "fullScreen"

        /** [matchId] is the list's id (the movieListId of the deep link that opened it). */
        fun newInstance(title: String, matchId: String, fullScreen: Boolean) = MovieListFragment().apply {
            arguments = bundleOf(ARG_TITLE to title, ARG_LIST_ID to matchId, ARG_FULL_SCREEN to fullScreen)
        }
    }
}
