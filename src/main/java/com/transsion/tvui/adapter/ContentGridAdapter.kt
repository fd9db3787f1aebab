/*
 * Binds poster items into a D-pad-driven TV grid. It sizes each card, sets focus exits for the
 * edge rows and asks the load-more module for the next page as focus nears the end. The host
 * pushes layout through updateGridSize, which restyles the cards on screen through
 * refreshFocusIds, while newly bound cards read the same fields in bindItem. Focus on a real card
 * flows through onItemFocus to checkLoadMore, which posts a load request, and the host then fills
 * or shortens the list with replacePlaceholders and trimItems. Placeholder items show as blank,
 * unfocusable cards, and D-pad down will not move focus onto one.
 */
package com.transsion.tvui.adapter

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.binding.ContentGridCardBinding

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.tvui.R

import focus.ListEndKeyHandler

import loadmore.LoadMoreFooterView

import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * Grid adapter backed by [PosterItem].
 *
 * - Handles focus navigation key listeners internally.
 * - Accepts a [onBindCover] callback for cover loading.
 * - Manages card size and focus IDs internally.
 */
class ContentGridAdapter(
    private val onFocusChanged: (View, Boolean) -> Unit,
    private val onBindCover: (ImageView, String, String) -> Unit,
    private val onItemClick: (PosterItem, Int) -> Unit,
) : BaseQuickAdapter<PosterItem, ContentGridAdapter.ViewHolder>(R.layout.item_content_grid_card, mutableListOf()),
    LoadMoreModule {

    /**
     * Items count as the same entry when their id() matches, and their contents are unchanged only
     * when the whole objects are equal, so a changed title on the same id rebinds rather than
     * moves.
     */
    private object ItemDiffCallback : DiffUtil.ItemCallback<PosterItem>() {
        override fun areContentsTheSame(oldItem: PosterItem, newItem: PosterItem): Boolean = oldItem == newItem
        override fun areItemsTheSame(oldItem: PosterItem, newItem: PosterItem): Boolean = oldItem.id() == newItem.id()
    }

    init {
        // Auto-load and loading on a page that is not full are both turned off, so the only
        // trigger for a next page is the request posted from checkLoadMore.
        setDiffCallback(ItemDiffCallback)
        loadMoreModule.loadMoreView = LoadMoreFooterView()
        loadMoreModule.isAutoLoadMore = false
        loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    // ===== Column Width & Focus IDs =====
    private var cardWidth = 0
    /**
     * A size of zero or less means no size has been given yet, and the card sizing steps then
     * leave the inflated layout size alone.
     */
    private var cardHeight = 0
    /**
     * updateGridSize keeps this at 1 or more, which keeps the modulo in the DPAD_RIGHT handling
     * from dividing by zero.
     */
    private var spanCount = 1
    /**
     * Both ids start at View.NO_ID (-1), which means no focus exit out of the grid.
     */
    private var upFocusId = -1
    private var downFocusId = -1

    // ===== Infinite Scroll =====
    private var attachedRecycler: RecyclerView? = null
    /**
     * This is a one-shot flag: the next checkLoadMore call with a real position clears it and
     * skips that single load check.
     */
    private var skipLoad = false
    /**
     * The boundary check in isBelowBoundary reads hasMore and loadLimit together to stop D-pad
     * down from passing loadLimit while more pages remain.
     */
    private var hasMore = false
    private var loadLimit = -1

    fun setLoadLimit(limit: Int) {
        loadLimit = limit
    }

    fun getLoadLimit(): Int = loadLimit

    fun setHasMore(value: Boolean) {
        hasMore = value
    }

    fun getHasMore(): Boolean = hasMore

    fun consumeSkipLoad(value: Boolean) {
        skipLoad = value
    }

    private fun checkLoadMore(position: Int) {
        if (position == -1) return
        // The skip is only used up after the -1 check, so a focus event with no position does not
        // use it.
        if (skipLoad) { skipLoad = false; return }
        if (loadMoreModule.isLoading) return
        if (!loadMoreModule.isEnableLoadMore) return
        val lastItem = data.lastOrNull()
        // No load is requested while the list already ends in a placeholder entry.
        if (lastItem != null && lastItem.isPlaceholder()) return
        // Load the next page once focus reaches the last two rows
        if (position < (data.size - spanCount * 2).coerceAtLeast(0)) return
        val rv = attachedRecycler ?: return
        // The request is posted rather than run inline, so it runs after the current focus or
        // layout callback has returned.
        rv.post { loadMoreModule.loadMoreToLoading() }
    }

    /**
     * Removes items from the end until exactly expectedCount remain. With 30 items, 24 expected
     * and 1 header, it removes 6 and notifies the range starting at 25. The list is changed in
     * place, so the diff callback is not used.
     */
    fun trimItems(expectedCount: Int) {
        val list = data
        if (list.size <= expectedCount) return
        val headerCount = headerLayoutCount
        val oldSize = list.size
        for (i in 0 until (oldSize - expectedCount)) {
            list.removeAt(list.lastIndex)
        }
        notifyItemRangeRemoved(expectedCount + headerCount, oldSize - expectedCount)
    }

    private fun onItemFocus(view: View, position: Int) {
        val rv = attachedRecycler
        // During layout or scrolling the view may still change position, so the check is deferred.
        // The deferred step checks that the view is still focused and looks up its current
        // position before using it.
        if (rv != null && (rv.isComputingLayout || rv.scrollState != RecyclerView.SCROLL_STATE_IDLE)) {
            rv.post {
                if (!view.isFocused) return@post
                val adapterPosition = rv.getChildAdapterPosition(view)
                if (adapterPosition == RecyclerView.NO_POSITION) return@post
                checkLoadMore(adapterPosition)
            }
            return
        }
        checkLoadMore(position)
    }

    // ===== Column Width =====
    fun updateGridSize(cardWidthPx: Int, cardHeightPx: Int, spanCount: Int, upFocusId: Int, downFocusId: Int) {
        // Nothing is redone when every value matches, though the raw spanCount is compared before
        // it is clamped to at least 1.
        if (cardWidth == cardWidthPx && cardHeight == cardHeightPx && this.spanCount == spanCount
            && this.upFocusId == upFocusId && this.downFocusId == downFocusId) return
        cardWidth = cardWidthPx
        cardHeight = cardHeightPx
        this.spanCount = spanCount.coerceAtLeast(1)
        this.upFocusId = upFocusId
        this.downFocusId = downFocusId
        // Only cards already on screen are restyled here, while cards bound later pick up the new
        // values in bindItem.
        refreshFocusIds()
    }

    // ===== LoadMoreModule interface =====
    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule = super.addLoadMoreModule(baseQuickAdapter)

    // ===== Lifecycle =====
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.attachedRecycler = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // The reference is only cleared when it is the same recycler, so a late detach from an old
        // recycler does not drop a newer one.
        if (this.attachedRecycler === recyclerView) this.attachedRecycler = null
    }

    // ===== Card Size =====
    private fun applyCardSize(view: View) {
        if (cardWidth <= 0 || cardHeight <= 0) return
        val layoutParams = view.layoutParams ?: return
        // The sizes are only written back when they differ, because reassigning layoutParams asks
        // the view for a new layout.
        if (layoutParams.width == cardWidth && layoutParams.height == cardHeight) return
        layoutParams.width = cardWidth
        layoutParams.height = cardHeight
        view.layoutParams = layoutParams
    }

    private fun refreshFocusIds() {
        val rv = attachedRecycler ?: return
        for (idx in 0 until rv.childCount) {
            val child = rv.getChildAt(idx) ?: continue
            val adapterPosition = rv.getChildAdapterPosition(child)
            if (adapterPosition == RecyclerView.NO_POSITION) continue
            val localIndex = adapterPosition - headerLayoutCount
            // Header and footer children map outside the data range and are skipped.
            if (localIndex < 0 || localIndex >= data.size) continue
            applyCardSize(child)
            val item = data.getOrNull(localIndex) ?: continue
            if (item.isPlaceholder()) {
                if (child.nextFocusUpId != View.NO_ID) child.nextFocusUpId = View.NO_ID
                if (child.nextFocusDownId != View.NO_ID) child.nextFocusDownId = View.NO_ID
                continue
            }
            // Only the first row (positions below spanCount) exits upward. A cell exits downward
            // when no cell sits a full row below it within itemCount. For example, with 4 columns
            // and an itemCount of 10, positions 6 to 9 get downFocusId.
            val targetUp = if (adapterPosition >= 0 && adapterPosition < spanCount && upFocusId != View.NO_ID) upFocusId else View.NO_ID
            val targetDown = if ((adapterPosition + spanCount) >= itemCount && downFocusId != View.NO_ID) downFocusId else View.NO_ID
            if (child.nextFocusUpId != targetUp) child.nextFocusUpId = targetUp
            if (child.nextFocusDownId != targetDown) child.nextFocusDownId = targetDown
        }
    }

    // ===== BaseQuickAdapter overrides =====
    override fun convert(helper: ViewHolder, item: PosterItem) {
        helper.bind(item)
    }

    override fun convert(helper: ViewHolder, item: PosterItem, payloads: List<Any>) {
        // Payloads are ignored, so a partial update still rebinds the whole card.
        helper.bind(item)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The view is created from the generated binding and not attached to the parent, because
        // RecyclerView attaches it itself.
        val binding = ContentGridCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    // Replaces placeholder entries starting at startPos with the loaded items
    fun replacePlaceholders(startPos: Int, newItems: List<PosterItem>) {
        // Only slots that still hold placeholders are overwritten. A real item in the range is
        // kept and its new entry is dropped, and the loop stops at the end of the list. With
        // startPos 8, four new items and a list of 10, only slots 8 and 9 change and the notified
        // count is 2.
        if (newItems.isEmpty()) return
        val list = data
        var replacedCount = 0
        for (i in 0 until newItems.size) {
            val index = startPos + i
            if (index >= list.size) break
            if (list[index].isPlaceholder()) {
                list[index] = newItems[i]
                replacedCount++
            }
        }
        if (replacedCount > 0) {
            notifyItemRangeChanged(startPos + headerLayoutCount, replacedCount)
        }
    }

    // ===== ViewHolder =====
    inner class ViewHolder(val binding: ContentGridCardBinding) : BaseViewHolder(binding.root) {

        fun bind(item: PosterItem) {
            if (item.isPlaceholder()) {
                // Holders are recycled between the two kinds of card, so each branch resets every
                // view property the other one sets.
                bindPlaceholder(item)
                return
            }
            bindItem(item)
        }

        private fun bindPlaceholder(item: PosterItem) {
            val layoutParams = binding.root.layoutParams
            if (cardWidth > 0 && cardHeight > 0) {
                layoutParams.width = cardWidth
                layoutParams.height = cardHeight
                binding.root.layoutParams = layoutParams
            }
            // A recycled card may still carry a real item's focusability, listeners and focus
            // targets, so all of them are removed here.
            binding.root.isFocusable = false
            binding.root.isFocusableInTouchMode = false
            binding.root.nextFocusUpId = View.NO_ID
            binding.root.nextFocusDownId = View.NO_ID
            binding.root.contentDescription = ""
            binding.root.setOnClickListener(null)
            binding.root.setOnKeyListener(null)
            binding.root.onFocusChangeListener = null
            val card = binding.posterCard
            card.title.text = ""
            card.badge.bindBadge(false, "")
            card.posterCardCover.scaleType = ImageView.ScaleType.CENTER_CROP
            card.posterCardCover.background = null
            // Cancelling the image request stops a load started for an earlier item on this view
            // from finishing onto the placeholder.
            Glide.with(card.posterCardCover.context).clear(card.posterCardCover)
            card.posterCardCover.setImageDrawable(null)
        }

        private fun bindItem(item: PosterItem) {
            // This position is captured once at bind time and later used by the key listener,
            // while the focus and click listeners read bindingAdapterPosition again when they
            // fire.
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return

            val layoutParams = binding.root.layoutParams
            if (cardWidth > 0 && cardHeight > 0) {
                layoutParams.width = cardWidth
                layoutParams.height = cardHeight
                binding.root.layoutParams = layoutParams
            }
            binding.root.isFocusable = true
            binding.root.isFocusableInTouchMode = true

            // Set focus navigation
            if (position >= 0 && position < spanCount && upFocusId != View.NO_ID) {
                binding.root.nextFocusUpId = upFocusId
            } else {
                binding.root.nextFocusUpId = View.NO_ID
            }

            // This applies the same rule as refreshFocusIds: the exit id is only set when no cell
            // lies a full row below this one.
            if ((position + spanCount) < itemCount || downFocusId == View.NO_ID) {
                binding.root.nextFocusDownId = View.NO_ID
            } else {
                binding.root.nextFocusDownId = downFocusId
            }
            val card = binding.posterCard

            // Bind text
            card.title.text = item.title()
            binding.root.contentDescription = item.title()

            // Bind badge
            card.badge.bindBadge(item.hasBadge(), item.badgeText())

            // Bind cover using callback
            onBindCover(card.posterCardCover, item.coverUrl(), item.coverFallback())

            // Focus change
            binding.root.setOnFocusChangeListener { v, hasFocus ->
                onFocusChanged(v, hasFocus)
                if (hasFocus) {
                    // A card that has lost focus never triggers a load check.
                    onItemFocus(v, bindingAdapterPosition)
                }
            }

            // Click
            binding.root.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick(item, pos)
            }

            // Key listener — dispatches to internal handler
            binding.root.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                handleKey(keyCode, event, position)
            }
        }

        private fun requestFocusAt(targetPosition: Int) {
            // If the target holder is already laid out and takes focus, the method returns.
            // Otherwise it scrolls the target into view and tries once more after the next layout
            // pass has been posted, and it does nothing if the holder still cannot be found.
            val rv = binding.root.parent as? RecyclerView ?: return
            rv.findViewHolderForAdapterPosition(targetPosition)?.let { holder ->
                holder.itemView?.let { itemView ->
                    if (itemView.requestFocus()) return
                }
            }
            rv.scrollToPosition(targetPosition)
            rv.post { rv.findViewHolderForAdapterPosition(targetPosition)?.itemView?.requestFocus() }
        }

        private fun isBelowBoundary(position: Int): Boolean {
            val targetPosition = position + spanCount
            // Down is blocked onto a placeholder cell, and also at or past loadLimit while more
            // pages exist. For example, with loadLimit 24 and 4 columns, focus at 21 targets 25
            // and is held.
            if (targetPosition < data.size && data[targetPosition].isPlaceholder()) return true
            if (hasMore && targetPosition >= loadLimit) return true
            return false
        }

        private fun handleKey(keyCode: Int, event: KeyEvent, position: Int): Boolean {
            val recyclerView = binding.root.parent as? RecyclerView
            // When the list-end handler reports the key as handled, nothing else runs.
            if (recyclerView != null &&
                ListEndKeyHandler.handleKeyAtListEnd(keyCode, event, position, itemCount, recyclerView, recyclerView, binding.root)
            ) return true

            return when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Returning true consumes the key, so focus stays where it is rather than
                    // falling to the default search.
                    if (isBelowBoundary(position)) return true
                    val targetPosition = position + spanCount
                    // When no cell lies below, false lets the default focus search and
                    // nextFocusDownId act.
                    if (targetPosition < data.size) { requestFocusAt(targetPosition); true }
                    else false
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Only the last column moves focus itself, to the first cell of the next row.
                    // For example, with 4 columns, 7 % 4 is 3, so focus moves to 8. Other columns
                    // return false and use the default rightward move.
                    if (position % spanCount != spanCount - 1) return false
                    val nextPosition = position + 1
                    // At the last item the key is consumed, so focus does not leave the grid to
                    // the right.
                    if (nextPosition >= data.size) return true
                    requestFocusAt(nextPosition); true
                }
                else -> false
            }
        }
    }
}
