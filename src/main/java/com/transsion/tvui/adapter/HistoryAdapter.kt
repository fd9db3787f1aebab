/*
 * Shows watch-history cards in a list or grid, using ListAdapter diffing that treats cards with
 * the same key as the same item. Binding stores the item and a 0–100 progress in the holder. It
 * sets the texts, delegates the cover image to onBindCover, and sizes the progress fill after the
 * track has been laid out. Focus swaps the delete icon and the card background, and clicks report
 * the item with its position. D-pad keys go first to ListEndKeyHandler. After that the holder
 * moves Down by one full row and wraps Left/Right (mirrored in RTL) at row edges, scrolling the
 * target into view when it is not attached. setNextFocusUpId pushes one upward focus target into
 * every card.
 */
package com.transsion.tvui.adapter

import android.graphics.Typeface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import binding.ItemHistoryBinding
import com.transsion.tvui.R
import com.transsion.tvui.viewmodel.HistoryItem
import focus.ListEndKeyHandler
import kotlin.LazyThreadSafetyMode

class HistoryAdapter(
    private val onBindCover: (ImageView, String, String) -> Unit,
    private val onItemClick: (HistoryItem, Int) -> Unit,
) : ListAdapter<HistoryItem, HistoryAdapter.HistoryViewHolder>(HistoryDiffCallback) {
    /**
     * NO_ID means no override, so bind leaves each card's own nextFocusUpId untouched.
     */
    private var nextFocusUpId: Int = View.NO_ID

    object HistoryDiffCallback : DiffUtil.ItemCallback<HistoryItem>() {
        override fun areContentsTheSame(oldItem: HistoryItem, newItem: HistoryItem): Boolean {
            return oldItem == newItem
        }

        /**
         * Identity is the key, while any field change, found through equals, rebinds the card in
         * place.
         */
        override fun areItemsTheSame(oldItem: HistoryItem, newItem: HistoryItem): Boolean {
            return oldItem.key == newItem.key
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = ItemHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        holder.bind(getItem(position), nextFocusUpId)
    }

    fun setNextFocusUpId(nextUpId: Int) {
        if (nextFocusUpId == nextUpId) return
        nextFocusUpId = nextUpId
        // Rebinds every card so each visible one picks up the new up target.
        notifyDataSetChanged()
    }

    inner class HistoryViewHolder(
        private val binding: ItemHistoryBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set in bind; while null, as before the first bind, clicks are ignored.
         */
        private var item: HistoryItem? = null
        private var progress: Int = 0

        private val defaultTypeface by lazy(LazyThreadSafetyMode.NONE) { Typeface.DEFAULT }
        private val mediumTypeface by lazy(LazyThreadSafetyMode.NONE) { Typeface.create("sans-serif-medium", Typeface.NORMAL) }

        init {
            // Focusable in touch mode as well, so the card can still hold focus when the device is
            // in touch mode.
            binding.root.isFocusable = true
            binding.root.isFocusableInTouchMode = true
            binding.root.setOnFocusChangeListener { view, hasFocus ->
                onFocusChanged(view, hasFocus)
            }
            binding.root.setOnClickListener {
                onItemClicked(it)
            }
            binding.root.setOnKeyListener { view, keyCode, event ->
                onKeyEvent(view, keyCode, event)
            }
        }

        private fun onFocusChanged(view: View, hasFocus: Boolean) {
            view.isSelected = hasFocus
            if (hasFocus) {
                binding.deleteIcon.setImageResource(R.drawable.delete_select)
                binding.cardBackground.setBackgroundResource(R.drawable.delete_selected_bg)
            } else {
                binding.deleteIcon.setImageResource(R.drawable.delete_unselect)
                binding.cardBackground.setBackgroundResource(R.drawable.delete_normal_bg)
            }
        }

        private fun onItemClicked(view: View) {
            val target = item ?: return
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            onItemClick(target, position)
        }

        private fun onKeyEvent(view: View, keyCode: Int, event: KeyEvent): Boolean {
            // Only ACTION_DOWN is handled; the matching ACTION_UP returns false.
            if (event.action != KeyEvent.ACTION_DOWN) return false
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return false
            // Navigation needs the card's direct parent to be the RecyclerView; otherwise the key
            // is left to default handling.
            val host = view.parent as? RecyclerView ?: return false
            return handleDpadNavigation(keyCode, event, position, host, view)
        }

        ///滚动并获取焦点
        private fun scrollAndFocus(recycler: RecyclerView, targetPosition: Int) {
            val targetHolder = recycler.findViewHolderForAdapterPosition(targetPosition)
            val targetView = targetHolder?.itemView
            // If the target card is attached and accepts focus, nothing else is needed; otherwise
            // it is scrolled into view and focused on a later pass.
            if (targetView != null && targetView.requestFocus()) {
                return
            }
            recycler.scrollToPosition(targetPosition)
            // The post runs after the scroll has had a chance to lay out the target;
            // requestFocusAt does nothing if the target is still not attached.
            recycler.post { requestFocusAt(recycler, targetPosition) }
        }

        private fun requestFocusAt(recycler: RecyclerView, position: Int) {
            val holder = recycler.findViewHolderForAdapterPosition(position)
            holder?.itemView?.requestFocus()
        }

        //键盘事件处理
        private fun handleDpadNavigation(
            keyCode: Int,
            event: KeyEvent,
            position: Int,
            hostRecycler: RecyclerView,
            itemView: View,
        ): Boolean {
            val total = itemCount
            if (total <= 0) return false

            // ListEndKeyHandler gets the first look, and if it consumes the key no other
            // navigation runs.
            if (ListEndKeyHandler.handleKeyAtListEnd(
                    keyCode,
                    event,
                    position,
                    total,
                    hostRecycler,
                    hostRecycler,
                    itemView,
                )
            ) {
                return true
            }

            // A layout manager that is not a grid counts as one column, so every card is both a
            // row start and a row end.
            val spanCount = (hostRecycler.layoutManager as? GridLayoutManager)?.spanCount ?: 1
            val isNextKey = isNextKey(keyCode, hostRecycler)
            val isPreviousKey = isPreviousKey(keyCode, hostRecycler)

            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // With 3 columns, Down at position 4 targets 7. With only 6 cards, 7 is out of
                    // range and nothing moves.
                    val target = position + spanCount
                    if (target < total) {
                        scrollAndFocus(hostRecycler, target)
                    }
                    // Down is consumed even with no target, so default focus search cannot move
                    // focus off the last row.
                    return true
                }

                else -> {
                    // With 3 columns and 8 cards, Right at 2 wraps to 3, and Right at 7 targets 8,
                    // which is out of range and falls through to false. Right inside a row, such
                    // as at 1, matches no branch and is left to default focus search.
                    if (isNextKey && isRowEnd(position, spanCount)) {
                        val target = position + 1
                        if (target < total) {
                            scrollAndFocus(hostRecycler, target)
                            return true
                        }
                    }
                    // Left at 3 wraps back to 2, while Left at 0 targets -1 and falls through to
                    // false.
                    if (isPreviousKey && isRowStart(position, spanCount)) {
                        val target = position - 1
                        if (target >= 0) {
                            scrollAndFocus(hostRecycler, target)
                            return true
                        }
                    }
                }
            }

            // Up and other keys are not consumed, so the framework's focus search, including any
            // nextFocusUpId set in bind, decides.
            return false
        }

        private fun isNextKey(keyCode: Int, hostRecycler: RecyclerView): Boolean {
            // In RTL the layout is mirrored, so Left means next and Right means previous.
            val isRtl = hostRecycler.layoutDirection == View.LAYOUT_DIRECTION_RTL
            return if (isRtl) {
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            } else {
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            }
        }

        private fun isPreviousKey(keyCode: Int, hostRecycler: RecyclerView): Boolean {
            val isRtl = hostRecycler.layoutDirection == View.LAYOUT_DIRECTION_RTL
            return if (isRtl) {
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            } else {
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            }
        }

        private fun isRowEnd(position: Int, spanCount: Int): Boolean {
            // RTL only mirrors the layout, so in both directions the row's highest index ends it:
            // with 3 columns positions 2, 5, 8.
            return spanCount <= 1 || (position + 1) % spanCount == 0
        }

        private fun isRowStart(position: Int, spanCount: Int): Boolean {
            // With 3 columns, positions 0, 3, 6 start a row.
            return spanCount <= 1 || position % spanCount == 0
        }

        private fun updateProgressFill() {
            // Posted because progressTrack may have no measured width yet right after binding.
            binding.progressTrack.post { applyProgressWidth() }
        }

        private fun applyProgressWidth() {
            val fullWidth = binding.progressTrack.width
            // Integer math: a 300 px track at 45 gives 135. At 1 % of a 50 px track the result
            // truncates to 0 and is then raised to 1.
            val fillWidth = (fullWidth * progress) / 100
            if (progress <= 0) {
                binding.historyProgressFill.visibility = View.INVISIBLE
                binding.historyProgressFill.updateLayoutParams { width = 1 }
            } else {
                binding.historyProgressFill.visibility = View.VISIBLE
                binding.historyProgressFill.updateLayoutParams { width = fillWidth.coerceAtLeast(1) }
            }
        }

        fun bind(item: HistoryItem, cardNextFocusUpId: Int) {
            this.item = item
            // Clamps out-of-range values, so 130 becomes 100 and -5 becomes 0; the texts and the
            // fill all use this clamped value.
            this.progress = item.progressPercent.coerceIn(0, 100)
            binding.titleText.text = item.title
            binding.progressText.text = itemView.context.getString(R.string.tv_history_watch_progress, progress)
            binding.root.contentDescription = itemView.context.getString(R.string.tv_history_desc_card_item, item.title, progress)
            if (cardNextFocusUpId != View.NO_ID) {
                binding.root.nextFocusUpId = cardNextFocusUpId
            }
            onBindCover(binding.historyCardCover, item.coverUrl, item.thumbnail)
            updateProgressFill()
            // A recycled view may carry selection from an earlier card, so selection is resynced
            // to the actual focus.
            binding.root.isSelected = binding.root.isFocused
        }
    }
}
