/*
 * Browses one content tab's titles: four chip rows narrow the query, and an endless poster grid
 * shows the result. setupViews builds one ChipAdapter per row and a grid whose column count is the
 * number of 120dp cards with 12dp gaps that fit across the root. initData starts collecting the
 * view model state and then selects the tab named in the arguments. Each state goes through
 * render, which fills or hides the chip rows and hands the cards to showCards. On the first real
 * card, render runs a one-time step that either opens that card (autoPlayOnEnter) or focuses the
 * first cell. The grid's load-more listener calls loadMore, and showCards turns the state's flags
 * back into the footer state.
 */
package com.transsion.tvui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.doOnNextLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ContentListFragmentBinding
import com.therouter.TheRouter
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvui.adapter.ChipAdapter
import com.transsion.tvui.adapter.ContentGridAdapter
import com.transsion.tvui.adapter.PosterItem
import com.transsion.tvui.viewmodel.ContentCardUiModel
import com.transsion.tvui.viewmodel.ContentListUiState
import com.transsion.tvui.viewmodel.ContentListViewModel
import focus.GridColumnCalculator
import focus.PosterCardTitleFocus
import image.ImageLoader
import kotlinx.coroutines.launch

/**
 * Content list (category browse) of one content tab: filter chip rows (genre or category,
 * country, year, sort) over an endless poster grid; a chip narrows the grid, a card opens its
 * title, and with autoPlayOnEnter the first title opens as soon as the list has loaded.
 */
class ContentListFragment : BaseFragment<ContentListFragmentBinding>() {

    private val viewModel: ContentListViewModel by viewModels()
    private var chipAdapters: List<ChipAdapter> = emptyList()
    private var gridAdapter: ContentGridAdapter? = null
    private var firstCardsShown = false

    override fun createBinding(inflater: LayoutInflater) = ContentListFragmentBinding.inflate(inflater)

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        val b = binding ?: return
        val args = requireArguments()
        b.tvPageTitle.text = args.getString(ARG_TITLE).orEmpty()
        b.tvPageTitle.isVisible = b.tvPageTitle.text.isNotBlank()
        val rows = listOf(b.genreFilterRecycler, b.countryFilterRecycler, b.yearFilterRecycler, b.sortFilterRecycler)
        // Each chip listener keeps its row index. filterTypeOf turns that index into a filter type
        // only when the chip is clicked, so row 0's type is decided at click time.
        chipAdapters = rows.mapIndexed { row, recycler ->
            val adapter = ChipAdapter(onChipClick = { viewModel.onFilterSelected(filterTypeOf(row), it.id) }, onChipFocused = {})
            recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.HORIZONTAL, false)
            recycler.adapter = adapter
            adapter
        }
        // The span is computed from the width left after the root's left and right padding. The
        // same span goes to both the adapter and the GridLayoutManager, so the two agree on the
        // column count.
        val span = GridColumnCalculator.computeColumnCount(
            resources.displayMetrics, resources.displayMetrics.widthPixels - b.root.paddingLeft - b.root.paddingRight,
            CARD_WIDTH_DP, CARD_GAP_DP,
        )
        val grid = ContentGridAdapter(
            onFocusChanged = { card, hasFocus -> PosterCardTitleFocus.updateTitleFocus(card, hasFocus) },
            onBindCover = { cover, url, small -> ImageLoader.with(cover.context).load(url).thumbnail(small).into(cover) },
            onItemClick = { item, position -> openTitle(item, position) },
        )
        grid.updateGridSize(0, 0, span, View.NO_ID, View.NO_ID)
        // When the footer asks for more, the view model loads the next page, which comes back
        // through render and showCards.
        grid.loadMoreModule.setOnLoadMoreListener { viewModel.loadMore() }
        b.contentGridRecycler.layoutManager = GridLayoutManager(requireContext(), span)
        b.contentGridRecycler.adapter = grid
        gridAdapter = grid
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.uiState.collect(::render) }
        }
        // The tab name comes from the arguments, and an absent tab becomes an empty string. The
        // other three values are passed as empty strings.
        viewModel.onTabSelected(requireArguments().getString(ARG_TAB).orEmpty(), "", "", "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapters belong to this view's recyclers, so they are dropped with it. Render
        // returns early while binding or gridAdapter is null.
        gridAdapter = null
        chipAdapters = emptyList()
    }

    /** The first row holds the categories when the tab has them, else the genres. */
    private fun filterTypeOf(row: Int): String = when (row) {
        // Row 0 is filled from categoryOptions in render. When the view model builds no category
        // options, the row is treated as genres, so a chip click sends ("genre", chipId).
        0 -> if (viewModel.buildFilterOptions("category").isNotEmpty()) "category" else "genre"
        1 -> "country"
        2 -> "year"
        else -> "sort"
    }

    private fun render(state: ContentListUiState) {
        val b = binding ?: return
        val grid = gridAdapter ?: return
        // Both lists must follow the chip adapters' order from setupViews: category or genre,
        // country, year, sort. An empty option list hides its row.
        val options = listOf(state.categoryOptions, state.countryOptions, state.yearOptions, state.sortOptions)
        val rows = listOf(b.genreFilterRecycler, b.countryFilterRecycler, b.yearFilterRecycler, b.sortFilterRecycler)
        options.forEachIndexed { row, list ->
            chipAdapters[row].submitList(list)
            rows[row].isVisible = list.isNotEmpty()
        }
        grid.showCards(state.cards.map(::toPosterItem).toMutableList(), state.hasMore, state.isLoadingMore, state.loadMoreError)
        // Placeholder cards don't count. The one-time step waits for the first real card, and
        // firstCardsShown stops it from running again on later states such as load-more pages.
        val first = state.cards.firstOrNull { !it.isPlaceholder } ?: return
        if (firstCardsShown) return
        firstCardsShown = true
        if (requireArguments().getBoolean(ARG_AUTO_PLAY)) {
            // Auto play opens the first real card at once and reports it as entry position 0.
            openTitle(toPosterItem(first), 0)
        } else {
            // Focus waits for the next layout and then one more post, so the grid has child views.
            // If getChildAt(0) is still null, nothing is focused.
            b.contentGridRecycler.doOnNextLayout { it.post { b.contentGridRecycler.getChildAt(0)?.requestFocus() } }
        }
    }

    /**
     * key and subjectId both take the card's subject id.
     */
    private fun toPosterItem(card: ContentCardUiModel) = PosterItem(
        key = card.subjectId,
        subjectId = card.subjectId,
        title = card.title,
        cover = card.coverUrl,
        thumbnail = card.thumbnailUrl,
        subjectType = card.subjectType,
        corner = card.corner,
        vip = card.isVip,
        placeholder = card.isPlaceholder,
    )

    private fun openTitle(item: PosterItem, position: Int) {
        TheRouter.build("/tv/detail_player")
            .withString("subjectId", item.subjectId)
            .withInt("subjectType", item.subjectType)
            .withString("subjectCoverUrl", item.cover)
            .withString("subjectThumbnail", item.thumbnail)
            .withString("pageFrom", requireArguments().getString(ARG_SOURCE).orEmpty())
            .withInt("entryPosition", position)
            .navigation(activity)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_SOURCE = "sourceEntrance"
        private const val ARG_SOURCE_SUBJECT_ID = "sourceSubjectId"
        private const val ARG_SOURCE_TYPE = "sourceType"
        private const val ARG_TAB = "sourceTab"
        private const val ARG_AUTO_PLAY = "autoPlayOnEnter"
        /**
         * Card width and gap in dp, used only by the column count in setupViews.
         */
        private const val CARD_WIDTH_DP = 120f
        private const val CARD_GAP_DP = 12f

        /** [sourceTab] is the content tab whose titles the list shows (e.g. "movie"). */
        fun newInstance(
            title: String,
            sourceEntrance: String,
            sourceSubjectId: String,
            sourceType: String,
            sourceTab: String,
            autoPlayOnEnter: Boolean,
        ) = ContentListFragment().apply {
            arguments = bundleOf(
                ARG_TITLE to title, ARG_SOURCE to sourceEntrance, ARG_SOURCE_SUBJECT_ID to sourceSubjectId,
                ARG_SOURCE_TYPE to sourceType, ARG_TAB to sourceTab, ARG_AUTO_PLAY to autoPlayOnEnter,
            )
        }
    }
}

/**
 * Shows a page state's cards in a paged grid. The diff is worked out here, not on a background thread, so the footer
 * sees the new list; to or from an empty list the footer itself comes or goes, so the whole list is set. The footer
 * stands under the grid only while there is a next page to load (or retry).
 */
internal fun ContentGridAdapter.showCards(items: MutableList<PosterItem>, hasMore: Boolean, isLoadingMore: Boolean, loadMoreError: Boolean) {
    setHasMore(hasMore)
    // Only real cards are counted. For example, 18 cards of which 6 are placeholders gives a load
    // limit of 12.
    setLoadLimit(items.count { !it.isPlaceholder() })
    // The current data is copied, so the diff callback compares against the list as it was before
    // the new one is set.
    val old = data.toList()
    if (old.isEmpty() || items.isEmpty()) setList(items) else setDiffNewData(DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize() = old.size
        override fun getNewListSize() = items.size
        // Cards match by id() and compare contents with equals. A card that matches on both gets
        // no change dispatched.
        override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition].id() == items[newPosition].id()
        override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = old[oldPosition] == items[newPosition]
    }), items)
    // The footer stays enabled while a page is loading or has failed, even when hasMore is false.
    // For example, hasMore=false with loadMoreError=true keeps it enabled and then marks it
    // failed.
    loadMoreModule.isEnableLoadMore = hasMore || isLoadingMore || loadMoreError
    // While a page is loading, the footer keeps its current state. An error marks it failed; any
    // other state marks the page complete.
    when {
        isLoadingMore -> Unit
        loadMoreError -> loadMoreModule.loadMoreFail()
        else -> loadMoreModule.loadMoreComplete()
    }
}
