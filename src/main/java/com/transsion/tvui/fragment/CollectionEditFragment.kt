/*
 * Lists collected titles for deletion, with each card a focusable delete target. The view model's
 * state flow is collected while the view is started and handed to showEditCards, which submits the
 * list, moves focus and toggles the empty hint. A click passes the card's item to
 * deleteCollectionItem, and the card leaves once a later state no longer holds it. Focus then
 * lands on the card that took the removed one's place.
 */
package com.transsion.tvui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding.CollectionEditCardBinding
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvui.R
import com.transsion.tvui.viewmodel.CollectionItem
import com.transsion.tvui.viewmodel.CollectionViewModel
import image.ImageLoader
import kotlinx.coroutines.launch

/**
 * 我的收藏编辑页：每张卡片带删除标记，按 OK 删除当前卡片；返回键退出编辑。
 */
class CollectionEditFragment : BaseFragment<ViewBinding>() {

    private val viewModel: CollectionViewModel by viewModels()

    /**
     * The click callback is fixed at construction and only forwards the item; the view model does
     * the deletion.
     */
    private val adapter = EditCardAdapter { item -> viewModel.deleteCollectionItem(item) }

    override fun createBinding(inflater: LayoutInflater): ViewBinding {
        val root = inflater.inflate(R.layout.fragment_collection_edit, null, false)
        // ViewBinding's one method returns the inflated root, so no generated binding is needed.
        return ViewBinding { root }
    }

    override fun bindViews(view: View, savedInstanceState: android.os.Bundle?) {
        val recycler = view.findViewById<RecyclerView>(R.id.collectionRecycler)
        val emptyHint = view.findViewById<View>(R.id.collectionEmptyHint)
        recycler.adapter = adapter
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts with the latest state, so an off-screen
            // fragment does not touch the list.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state -> recycler.showEditCards(adapter, state.items, state.hasData, emptyHint) }
            }
        }
    }

    /** Nothing on this screen holds Back: it leaves the edit screen. */
    fun handleBackPressed(): Boolean = false

    /** The edit cards: cover and title, and a delete mark that lights up with the card's focus. */
    private class EditCardAdapter(
        private val onDelete: (CollectionItem) -> Unit
    ) : ListAdapter<CollectionItem, EditCardAdapter.Holder>(Diff) {

        object Diff : DiffUtil.ItemCallback<CollectionItem>() {
            override fun areItemsTheSame(oldItem: CollectionItem, newItem: CollectionItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: CollectionItem, newItem: CollectionItem) = oldItem == newItem
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(CollectionEditCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(getItem(position))

        inner class Holder(private val binding: CollectionEditCardBinding) : RecyclerView.ViewHolder(binding.root) {
            init {
                // Focus swaps both the delete icon and the card background between their selected
                // and normal drawables.
                binding.root.setOnFocusChangeListener { _, hasFocus ->
                    binding.ivDelete.setImageResource(if (hasFocus) R.drawable.delete_select else R.drawable.delete_unselect)
                    binding.bgView.setBackgroundResource(if (hasFocus) R.drawable.delete_selected_bg else R.drawable.delete_normal_bg)
                }
                binding.root.setOnClickListener {
                    val position = bindingAdapterPosition
                    // The position is NO_POSITION while the card is being removed, so a second
                    // click during the change deletes nothing.
                    if (position != RecyclerView.NO_POSITION) onDelete(getItem(position))
                }
            }

            fun bind(item: CollectionItem) {
                val title: TextView = binding.posterCard.title
                title.text = item.title
                binding.root.contentDescription = item.title
                // The background picture is used unless it is blank, in which case the poster is
                // used.
                ImageLoader.with(binding.root.context).load(item.bgUrl.ifBlank { item.posterUrl })
                    .into(binding.posterCard.posterCardCover)
            }
        }
    }

    companion object {
        fun newInstance() = CollectionEditFragment()
    }
}

/** An edit list's cards, or [empty] when there are none; focus moves on to the card that takes the removed one's place. */
internal fun <T> RecyclerView.showEditCards(adapter: ListAdapter<T, *>, items: List<T>, hasData: Boolean, empty: View) {
    // Adapter position of the focused card, or 0 when nothing in the list has focus.
    val focused = focusedChild?.let { getChildAdapterPosition(it) } ?: 0
    adapter.submitList(items) {
        // Example: with three cards, focus on the last (index 2) and that card deleted, the new
        // list has 2 items, so focus moves to index 1. An empty list gives -1 and no focus
        // request.
        val next = focused.coerceAtMost(items.size - 1)
        if (next >= 0) findViewHolderForAdapterPosition(next)?.itemView?.requestFocus()
    }
    // hasData, not items, decides which of the list and the hint is visible.
    visibility = if (hasData) View.VISIBLE else View.GONE
    empty.visibility = if (hasData) View.GONE else View.VISIBLE
}
