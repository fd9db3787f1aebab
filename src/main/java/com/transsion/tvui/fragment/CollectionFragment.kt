/*
 * Shows the saved titles for the selected type tab, with Edit and a clear-all question, and passes
 * every user action to CollectionViewModel through setFilter and clearAllCollection. Each state
 * the view model emits while the view is at least started goes through render. Render marks the
 * selected tab, replaces items and the adapter list, and chooses between the grid and the empty
 * hint. Items is refreshed in the same render as the adapter list, so a clicked card's id can find
 * its full CollectionItem. handleBackPressed consumes Back only while the clear question is
 * showing.
 */
package com.transsion.tvui.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.binding.CollectionFragmentBinding
import com.therouter.TheRouter
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvui.adapter.PosterAdapter2
import com.transsion.tvui.viewmodel.CollectionFilter
import com.transsion.tvui.viewmodel.CollectionItem
import com.transsion.tvui.viewmodel.PosterItem
import com.transsion.tvui.viewmodel.CollectionUiState
import com.transsion.tvui.viewmodel.CollectionViewModel
import image.ImageLoader
import kotlinx.coroutines.launch

/**
 * 我的收藏页：类型标签、收藏网格、编辑入口、清空（先确认）、空态。
 *
 * OK on a card opens the title's detail page; Edit opens the edit screen; Clear asks first and
 * Back closes the question before it closes the page.
 */
class CollectionFragment : BaseFragment<CollectionFragmentBinding>() {

    private val viewModel: CollectionViewModel by viewModels()

    /**
     * Cards carry only an id, a title and image URLs, so a click looks the id up in items to reach
     * the full CollectionItem. A card whose id is no longer in items does nothing.
     */
    private val adapter = PosterAdapter2(
        onBindCover = { view, cover, thumbnail -> loadCover(view, cover, thumbnail) },
        onItemClick = { card, position -> items.firstOrNull { it.id == card.id }?.let { openDetail(it, position) } }
    )

    /** The saved titles behind the grid's cards (a card carries the title's id). */
    private var items: List<CollectionItem> = emptyList()

    override fun createBinding(inflater: LayoutInflater) = CollectionFragmentBinding.inflate(inflater)

    override fun getDefaultFocusView(): View? = binding?.tabAll

    override fun bindViews(view: View, savedInstanceState: android.os.Bundle?) {
        val b = binding ?: return
        b.collectionRecycler.adapter = adapter
        // Tabs only ask for a new filter. Their selected look is set later in render from the
        // returned state, so the highlight always follows the view model's selectedFilter.
        tabs(b).forEach { (tab, filter) -> tab.setOnClickListener { viewModel.setFilter(filter) } }
        b.actionEdit.setOnClickListener { TheRouter.build(EDIT_PATH).navigation(requireContext()) }
        // Clear only shows the question; nothing is deleted until the confirm button is pressed.
        b.actionClear.setOnClickListener { showConfirm(true) }
        b.btnCollectionConfirmCancel.setOnClickListener { showConfirm(false) }
        // The clear request goes out first, then the question closes and focus returns to Clear.
        b.btnCollectionConfirmClear.setOnClickListener {
            viewModel.clearAllCollection()
            showConfirm(false)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again when it returns,
            // for example after coming back from the edit screen.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect(::render)
            }
        }
    }

    private fun render(state: CollectionUiState) {
        val b = binding ?: return
        tabs(b).forEach { (tab, filter) ->
            tab.isSelected = filter == state.selectedFilter
            // Up from the first row of cards returns to the selected tab.
            if (tab.isSelected) adapter.setNextFocusUpId2(tab.id)
        }
        items = state.items
        adapter.submitList(state.items.map { PosterItem(it.id, it.title, it.bgUrl, it.posterUrl) })
        // hasData picks exactly one of the two: the grid or the empty hint.
        b.collectionRecycler.visibility = if (state.hasData) View.VISIBLE else View.GONE
        b.collectionEmptyHint.root.visibility = if (state.hasData) View.GONE else View.VISIBLE
    }

    private fun showConfirm(show: Boolean) {
        val b = binding ?: return
        b.collectionConfirmDialog.visibility = if (show) View.VISIBLE else View.GONE
        // Focus lands on Cancel when the question opens, so an OK right after opening cancels
        // rather than clears. Focus returns to Clear when the question closes, so it does not stay
        // on the hidden dialog.
        if (show) b.btnCollectionConfirmCancel.requestFocus() else b.actionClear.requestFocus()
    }

    private fun openDetail(item: CollectionItem, position: Int) {
        // pageFrom is always collection, and entryPosition is the clicked card's position in the
        // grid.
        TheRouter.build("/tv/detail_player")
            .withString("subjectId", item.subjectKey)
            .withInt("subjectType", item.type)
            .withString("subjectCoverUrl", item.bgUrl)
            .withString("subjectThumbnail", item.posterUrl)
            .withString("pageFrom", "collection")
            .withInt("entryPosition", position)
            .navigation(requireContext())
    }

    private fun loadCover(view: ImageView, cover: String, thumbnail: String) {
        // A blank cover falls back to the thumbnail.
        ImageLoader.with(view.context).load(cover.ifBlank { thumbnail }).into(view)
    }

    /**
     * Pairs each tab view with its filter. bindViews and render both walk this list, so adding a
     * tab needs only a new entry here.
     */
    private fun tabs(b: CollectionFragmentBinding) = listOf(
        b.tabAll to CollectionFilter.ALL,
        b.tabMovie to CollectionFilter.MOVIE,
        b.tabTvShow to CollectionFilter.TV_SHOW,
        b.tabShortTv to CollectionFilter.SHORT_TV,
        b.tabKids to CollectionFilter.KIDS
    )

    /** Back closes the clear question first; otherwise the activity closes. */
    fun handleBackPressed(): Boolean {
        // Without a binding there is no dialog, so Back is left to the activity.
        val dialog = binding?.collectionConfirmDialog ?: return false
        if (dialog.visibility != View.VISIBLE) return false
        showConfirm(false)
        return true
    }

    companion object {
        const val EDIT_PATH = "/tv/collection_edit"

        fun newInstance() = CollectionFragment()
    }
}
