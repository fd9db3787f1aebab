/*
 * Shows the watch history as a filtered grid and keeps it in step with HistoryViewModel. Tab
 * clicks and the clear action call the view model. Every state it emits is collected while the
 * view is started and drawn by render, which marks the selected tab, submits the rows and swaps
 * the grid for the empty state when needed. The clear question is an in-page panel that
 * showConfirm toggles, moving D-pad focus with it, and handleBackPressed lets the host close that
 * panel with BACK.
 */
package com.transsion.tvui.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.therouter.TheRouter
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvui.R
import com.transsion.tvui.adapter.HistoryAdapter
import com.transsion.tvui.viewmodel.HistoryFilter
import com.transsion.tvui.viewmodel.HistoryItem
import com.transsion.tvui.viewmodel.HistoryUiState
import com.transsion.tvui.viewmodel.HistoryViewModel
import image.ImageLoader
import kotlinx.coroutines.launch

/**
 * 播放历史页：类型标签、带进度条的历史网格、编辑入口、清空（先确认）、空态。
 *
 * OK on a card opens the title's detail page, which resumes from the saved progress.
 */
class HistoryFragment : BaseFragment<ViewBinding>() {

    private val viewModel: HistoryViewModel by viewModels()

    /**
     * Created with the fragment rather than the view, so each new RecyclerView gets the same
     * adapter. Covers load through loadCover, and OK on a card calls openDetail with its adapter
     * position.
     */
    private val adapter = HistoryAdapter(
        onBindCover = { view, cover, thumbnail -> loadCover(view, cover, thumbnail) },
        onItemClick = { item, position -> openDetail(item, position) }
    )

    override fun createBinding(inflater: LayoutInflater): ViewBinding {
        // Inflated without a parent, and the binding's root is simply this view.
        val root = inflater.inflate(R.layout.fragment_history, null, false)
        return ViewBinding { root }
    }

    override fun getDefaultFocusView(): View? = view?.findViewById(R.id.tabAll)

    override fun bindViews(view: View, savedInstanceState: android.os.Bundle?) {
        val recycler = view.findViewById<RecyclerView>(R.id.historyRecycler)
        recycler.adapter = adapter
        // The delete mark belongs to the edit screen's cards.
        recycler.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(child: View) {
                child.findViewById<View>(R.id.ivDelete).visibility = View.GONE
            }

            override fun onChildViewDetachedFromWindow(child: View) {}
        })
        // A tab only changes the filter. The new rows arrive through the collected state, not from
        // this click.
        tabs(view).forEach { (tab, filter) -> tab.setOnClickListener { viewModel.setFilter(filter) } }
        view.findViewById<View>(R.id.actionEdit).setOnClickListener {
            TheRouter.build(EDIT_PATH).navigation(requireContext())
        }
        view.findViewById<View>(R.id.actionClear).setOnClickListener { showConfirm(true) }
        view.findViewById<View>(R.id.btnHistoryConfirmCancel).setOnClickListener { showConfirm(false) }
        // The clear goes to the view model and render draws the resulting state. The panel then
        // closes with focus back on Clear.
        view.findViewById<View>(R.id.btnHistoryConfirmClear).setOnClickListener {
            viewModel.clearAllHistory()
            showConfirm(false)
        }
        // repeatOnLifecycle cancels the collection when the view drops below STARTED and restarts
        // it on return, so render does not run for a stopped view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(view, it) }
            }
        }
    }

    private fun render(view: View, state: HistoryUiState) {
        tabs(view).forEach { (tab, filter) ->
            tab.isSelected = filter == state.selectedFilter
            // Up from the first row of cards returns to the selected tab.
            if (tab.isSelected) adapter.setNextFocusUpId(tab.id)
        }
        adapter.submitList(state.rows)
        // hasData decides which of the grid and the empty state shows, and the two are always
        // opposite.
        view.findViewById<View>(R.id.historyRecycler).visibility = if (state.hasData) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.historyEmptyState).visibility = if (state.hasData) View.GONE else View.VISIBLE
    }

    private fun showConfirm(show: Boolean) {
        // Does nothing once the view is gone, for example after onDestroyView.
        val root = view ?: return
        root.findViewById<View>(R.id.historyConfirmDialog).visibility = if (show) View.VISIBLE else View.GONE
        // Focus goes to Cancel when the panel opens and back to Clear when it closes, so the D-pad
        // does not rest on a hidden button.
        root.findViewById<View>(if (show) R.id.btnHistoryConfirmCancel else R.id.actionClear).requestFocus()
    }

    private fun openDetail(item: HistoryItem, position: Int) {
        TheRouter.build("/tv/detail_player")
            .withString("subjectId", item.subjectKey)
            .withInt("subjectType", item.subjectType)
            .withString("subjectCoverUrl", item.coverUrl)
            .withString("subjectThumbnail", item.thumbnail)
            .withString("pageFrom", "history")
            .withInt("entryPosition", position)
            .navigation(requireContext())
    }

    private fun loadCover(view: ImageView, cover: String, thumbnail: String) {
        // A blank cover falls back to the thumbnail.
        ImageLoader.with(view.context).load(cover.ifBlank { thumbnail }).into(view)
    }

    /**
     * Looked up from the view on every call, so bindViews and render pair the current tab views
     * with their filters. A new tab needs an entry here.
     */
    private fun tabs(view: View) = listOf(
        view.findViewById<View>(R.id.tabAll) to HistoryFilter.ALL,
        view.findViewById<View>(R.id.tabMovie) to HistoryFilter.MOVIE,
        view.findViewById<View>(R.id.tabTvShow) to HistoryFilter.TV_SHOW,
        view.findViewById<View>(R.id.tabShortTv) to HistoryFilter.SHORT_TV,
        view.findViewById<View>(R.id.tabKids) to HistoryFilter.KIDS
    )

    /** Back closes the clear question first; otherwise the activity closes. */
    fun handleBackPressed(): Boolean {
        // Returns false (not handled) when there is no view or the panel is already hidden, and
        // the host then closes the activity.
        val dialog = view?.findViewById<View>(R.id.historyConfirmDialog) ?: return false
        if (dialog.visibility != View.VISIBLE) return false
        showConfirm(false)
        return true
    }

    companion object {
        const val EDIT_PATH = "/tv/history_edit"

        fun newInstance() = HistoryFragment()
    }
}
