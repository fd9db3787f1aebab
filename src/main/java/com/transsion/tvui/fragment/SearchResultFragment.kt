/*
 * Shows one search tab's results in a three-column grid. setupViews ties SearchResultViewModel to
 * this tab's subject type and to the parent fragment's SearchViewModel2, so every tab of the page
 * shares the search word and the retry trigger. bindViews collects uiState only while the view is
 * started. render pushes each state into the adapter and into the empty/error host.
 * scheduleFocusFirst may be called before any card exists: it then leaves focusFirstPending set,
 * and render retries it on each later state until a real card arrives.
 */
package com.transsion.tvui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import binding.SearchResultBinding
import com.therouter.TheRouter
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvui.R
import com.transsion.tvui.adapter.ContentGridAdapter
import com.transsion.tvui.adapter.PosterItem
import com.transsion.tvui.viewmodel.SearchResultUiState
import com.transsion.tvui.viewmodel.SearchResultViewModel
import com.transsion.tvui.viewmodel.SearchViewModel2
import focus.PosterCardTitleFocus
import image.ImageLoader
import kotlinx.coroutines.launch

/**
 * The result grid of one search tab (subject type): it searches the word of the shared
 * [SearchViewModel2] while its tab is selected, loads the next page when the focus reaches the last
 * rows, and opens a card's title on the detail page.
 */
class SearchResultFragment : BaseFragment<SearchResultBinding>() {

    private val viewModel: SearchResultViewModel by viewModels()
    /**
     * Scoped to the parent fragment, so all result tabs of the page get the same instance.
     */
    private val sharedViewModel: SearchViewModel2 by viewModels({ requireParentFragment() })
    /**
     * True while a focus request waits for the first non-placeholder card; scheduleFocusFirst sets
     * and clears it, and render checks it.
     */
    private var focusFirstPending = false

    private val adapter = ContentGridAdapter(
        onFocusChanged = { card, hasFocus -> PosterCardTitleFocus.updateTitleFocus(card, hasFocus) },
        onBindCover = { cover, url, small -> ImageLoader.with(cover.context).load(url).thumbnail(small).into(cover) },
        onItemClick = { item, position -> openDetail(item, position) },
    )

    override fun createBinding(inflater: LayoutInflater): SearchResultBinding =
        SearchResultBinding.inflate(inflater, null, false)

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        // Without a binding the view model is not initialised either, so nothing is searched.
        val bind = binding ?: return
        // requireArguments throws when the fragment has no arguments bundle; newInstance is what
        // fills it.
        viewModel.init(requireArguments().getInt(ARG_SUBJECT_TYPE), sharedViewModel)
        // COLUMNS is passed here and again as the GridLayoutManager span count below, so the
        // adapter and the visible grid agree on the number of cards per row.
        adapter.updateGridSize(0, 0, COLUMNS, R.id.searchTabRecycler, View.NO_ID)
        // 焦点到达最后两行时加载下一页
        adapter.loadMoreModule.setOnLoadMoreListener { viewModel.loadMore() }
        bind.searchResultGridRecycler.layoutManager = GridLayoutManager(requireContext(), COLUMNS)
        // With no item animator, replaced or appended cards appear at once on each render.
        bind.searchResultGridRecycler.itemAnimator = null
        bind.searchResultGridRecycler.adapter = adapter
        // The host can take focus only in the network-error state (see render), so on a remote
        // only that state can be clicked; the retry goes to the shared SearchViewModel2, not to
        // this tab's view model.
        bind.resultStateHost.setOnClickListener { sharedViewModel.triggerRetry() }
    }

    override fun bindViews(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the view stops and starts it again on
            // the next start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(::render)
            }
        }
    }

    private fun render(state: SearchResultUiState) {
        val bind = binding ?: return
        // The adapter gets a new mutable copy of the cards on every state, together with the three
        // load-more values.
        adapter.showCards(state.cards.toMutableList(), state.hasMore, state.isLoadingMore, state.loadMoreError)
        // This retries a pending focus request, so a focus asked for before the first results
        // lands as soon as they arrive.
        if (focusFirstPending && hasCards()) scheduleFocusFirst()
        // Empty means no cards after loading has ended: cards [] with isLoading true keeps the
        // host hidden, and with isLoading false it shows the no-content text.
        val empty = state.cards.isEmpty() && !state.isLoading
        bind.resultStateHost.visibility = if (empty || state.isNetworkError) View.VISIBLE else View.GONE
        // Only the network-error text can take focus; the no-content text cannot.
        bind.resultStateHost.isFocusable = state.isNetworkError
        bind.resultStateHost.isFocusableInTouchMode = state.isNetworkError
        bind.resultStateHost.setText(if (state.isNetworkError) com.transsion.baseui.R.string.tv_search_network_error else R.string.tv_search_no_content)
    }

    /**
     * Placeholders do not count, so an adapter that holds only placeholders reports false.
     */
    fun hasCards(): Boolean = adapter.data.any { !it.isPlaceholder() }

    /** Focuses the first card once it is laid out; with no cards yet, as soon as they come. */
    fun scheduleFocusFirst() {
        val rv = binding?.searchResultGridRecycler ?: return
        // The flag stays set only while there are no cards, so one request focuses at most once.
        focusFirstPending = !hasCards()
        if (focusFirstPending) return
        // Scrolling first gives position 0 a view holder, and the post lets layout finish so
        // findViewHolderForAdapterPosition can return it; if it is still missing, the request is
        // dropped.
        rv.scrollToPosition(0)
        rv.post { rv.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus() }
    }

    private fun openDetail(item: PosterItem, position: Int) {
        // A blank subject id opens nothing, because the detail page needs it.
        if (item.subjectId.isBlank()) return
        // pageFrom "search" and entryPosition, the card's adapter position, tell the detail player
        // where the title was opened.
        TheRouter.build("/tv/detail_player")
            .withString("subjectId", item.subjectId)
            .withInt("subjectType", item.subjectType)
            .withString("subjectCoverUrl", item.coverUrl())
            .withString("subjectThumbnail", item.thumbnail)
            .withString("pageFrom", "search")
            .withInt("entryPosition", position)
            .navigation(requireActivity())
    }

    companion object {
        private const val ARG_SUBJECT_TYPE = "subjectType"
        /**
         * Used both as the adapter's grid size and as the GridLayoutManager span count.
         */
        private const val COLUMNS = 3

        /**
         * This is the only place that sets ARG_SUBJECT_TYPE, which setupViews reads.
         */
        fun newInstance(subjectType: Int): SearchResultFragment =
            SearchResultFragment().apply { arguments = bundleOf(ARG_SUBJECT_TYPE to subjectType) }
    }
}
