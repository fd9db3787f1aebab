/*
 * Lists play history for editing, and each card click deletes that record through
 * HistoryViewModel. There is no generated binding: createBinding inflates the layout and wraps its
 * root, and bindViews finds the recycler and empty view by id. While the view is at least started,
 * each emitted state goes to showEditCards with its rows and hasData.
 */
package com.transsion.tvui.fragment

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvui.R
import com.transsion.tvui.adapter.HistoryAdapter
import com.transsion.tvui.viewmodel.HistoryViewModel
import image.ImageLoader
import kotlinx.coroutines.launch

/**
 * 播放历史编辑页：每张卡片带删除标记，按 OK 删除当前记录；返回键退出编辑。
 */
class HistoryEditFragment : BaseFragment<ViewBinding>() {

    private val viewModel: HistoryViewModel by viewModels()

    /**
     * A blank cover falls back to the thumbnail. A click ignores the position and deletes the
     * clicked record at once, with no confirmation.
     */
    private val adapter = HistoryAdapter(
        onBindCover = { view, cover, thumbnail ->
            ImageLoader.with(view.context).load(cover.ifBlank { thumbnail }).into(view)
        },
        onItemClick = { item, _ -> viewModel.deleteHistoryItem(item) }
    )

    override fun createBinding(inflater: LayoutInflater): ViewBinding {
        val root = inflater.inflate(R.layout.fragment_history_edit, null, false)
        // ViewBinding has a single getRoot method, so the lambda supplies the inflated root.
        return ViewBinding { root }
    }

    override fun bindViews(view: View, savedInstanceState: android.os.Bundle?) {
        val recycler = view.findViewById<RecyclerView>(R.id.historyRecycler)
        val emptyState = view.findViewById<View>(R.id.historyEmptyState)
        recycler.adapter = adapter
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The card list and the empty state are updated together from one state.
                viewModel.state.collect { state -> recycler.showEditCards(adapter, state.rows, state.hasData, emptyState) }
            }
        }
    }

    /** Nothing on this screen holds Back: it leaves the edit screen. */
    fun handleBackPressed(): Boolean = false

    companion object {
        fun newInstance() = HistoryEditFragment()
    }
}
