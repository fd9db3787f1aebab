/*
 * Binds home shelf items as poster cards in a RecyclerView for D-pad navigation. Each card's size,
 * focus and key behaviour come from constructor callbacks and stored metrics. A content item gets
 * a fixed size, a title, a badge and a cover, along with focus, click and key listeners. A
 * placeholder item is made unfocusable, and its listeners and image are cleared. setLayoutMetrics
 * stores the size and the up/down focus ids, and pushes them to the visible children through the
 * RecyclerView reference held between attach and detach.
 */
package com.transsion.tvui.adapter

import android.graphics.Typeface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.binding.ItemPosterBinding

class PosterAdapter(
    private val onFocusChanged: (View, Boolean, Int) -> Unit,
    private val onBindCover: (ImageView, String, String) -> Unit,
    private val onItemClick: ((HomeShelfItem, Int) -> Unit)? = null,
    private val onLeftBoundaryMove: ((Int) -> Boolean)? = null,
    private val onRightBoundaryMove: (() -> Boolean)? = null,
    private val onListEndDpad: ((View, KeyEvent, RecyclerView) -> Boolean)? = null,
    private val onDpadUpIntercept: () -> Boolean = { false },
    private val onDpadDownIntercept: () -> Boolean = { false },
    private val onBindContentBrowse: ((HomeShelfItem, Int) -> Unit)? = null,
    private val onItemKeyDebug: ((View, KeyEvent, Boolean, String) -> Unit)? = null,
) : ListAdapter<HomeShelfItem, PosterAdapter.PosterViewHolder>(PosterDiffCallback) {
    // Zero until setLayoutMetrics runs; cards are resized only when both width and height are
    // positive.
    private var widthPx: Int = 0
    private var heightPx: Int = 0
    // Set as nextFocusUpId and nextFocusDownId on content cards; placeholder cards get View.NO_ID.
    private var nextUpId: Int = View.NO_ID
    private var nextDownId: Int = View.NO_ID
    // Non-null only while attached, so setLayoutMetrics can update visible children right away.
    private var recyclerView: RecyclerView? = null

    inner class PosterViewHolder(val binding: ItemPosterBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Picks unbind or bindContent, so a recycled holder shows either a full card or an inert
         * blank.
         */
        fun bind(item: HomeShelfItem) {
            if (item.isPlaceholder()) {
                unbind()
            } else {
                bindContent(item)
            }
        }

        private fun bindContent(item: HomeShelfItem) {
            val card = binding.root
            val layoutParams = card.layoutParams
            // Without positive metrics the card keeps the size its layout file gives it.
            if (widthPx > 0 && heightPx > 0) {
                layoutParams.width = widthPx
                layoutParams.height = heightPx
                card.layoutParams = layoutParams
            }
            card.isFocusable = true
            card.isFocusableInTouchMode = true
            card.nextFocusUpId = nextUpId
            card.nextFocusDownId = nextDownId
            val content = binding.posterCardPanel
            content.title.text = item.title()
            content.badge.bindBadge(item.hasBadge(), item.badgeText())
            onBindCover(content.posterCardCover, item.coverUrl(), item.coverKey())
            // A recycled holder may still have the focused typeface from its last item, so it is
            // reset here.
            setTitleFocused(false)
            card.setOnFocusChangeListener { _, hasFocus ->
                val pos = bindingAdapterPosition
                onFocusChanged(
                    card,
                    hasFocus,
                    pos
                )
                setTitleFocused(hasFocus)
            }
            card.setOnClickListener {
                val pos = bindingAdapterPosition
                // A holder that no longer maps to an adapter position ignores the click.
                if (pos == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }
                // The item comes from bind time, and the position comes from click time.
                onItemClick?.invoke(
                    item,
                    pos
                )
            }
            // Checks run in this order: list-end callback, up handling, down handling, left
            // boundary, right boundary, then pass. The first check that handles the key ends the
            // search.
            card.setOnKeyListener { v, keyCode, event ->
                // Passes each key decision to the debug callback on key down and returns it
                fun reportKey(handled: Boolean, reason: String): Boolean {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        onItemKeyDebug?.invoke(v, event, handled, reason)
                    }
                    return handled
                }
                // The list-end and up/down checks act only on ACTION_DOWN, so key-up events reach
                // the final pass.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val listEnd = onListEndDpad
                    val rv = v.parent as? RecyclerView
                    // The list-end callback sees every key-down before any direction rule, and it
                    // can consume the key.
                    if (listEnd != null && rv != null && listEnd(v, event, rv)) {
                        return@setOnKeyListener reportKey(true, "list_end_feedback")
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (onDpadUpIntercept()) {
                            return@setOnKeyListener reportKey(true, "up_intercept")
                        }
                        val grid = rv?.layoutManager as? GridLayoutManager
                        if (rv != null && grid != null) {
                            // Uses the child's adapter position from the RecyclerView, or the
                            // holder's bound position if the view is not found there.
                            val adapterPos = rv.getChildAdapterPosition(v)
                                .takeIf { it != RecyclerView.NO_POSITION }
                                ?: bindingAdapterPosition
                            // Moves one grid row up. With spanCount 4, position 6 targets 2.
                            // Position 2 targets -2, so nothing moves and the key goes on to the
                            // later checks.
                            val targetPos = adapterPos - grid.spanCount
                            if (adapterPos != RecyclerView.NO_POSITION && targetPos >= 0) {
                                val requested = requestFocusAt(rv, targetPos)
                                if (requested) {
                                    return@setOnKeyListener reportKey(true, "up_grid_focus_$targetPos")
                                }
                            }
                        }
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (onDpadDownIntercept()) {
                            return@setOnKeyListener reportKey(true, "down_intercept")
                        }
                        val grid = rv?.layoutManager as? GridLayoutManager
                        if (rv != null && grid != null) {
                            val adapterPos = rv.getChildAdapterPosition(v)
                                .takeIf { it != RecyclerView.NO_POSITION }
                                ?: bindingAdapterPosition
                            if (adapterPos != RecyclerView.NO_POSITION) {
                                // Moves one row down, clamped to the last item. With 10 items and
                                // spanCount 4, position 6 targets min(10, 9) = 9. Position 9
                                // targets 9.
                                val targetPos =
                                    kotlin.math.min(
                                        adapterPos + grid.spanCount,
                                        itemCount - 1
                                    )
                                // On the last item the key is consumed, so focus stays put rather
                                // than leaving the grid.
                                if (targetPos == adapterPos) {
                                    return@setOnKeyListener reportKey(true, "down_grid_keep_current")
                                }
                                // A placeholder target is never focused. The key then falls
                                // through to the boundary checks and pass.
                                val requested = currentList.getOrNull(targetPos)?.isPlaceholder() != true &&
                                    requestFocusAt(rv, targetPos)
                                if (requested) {
                                    return@setOnKeyListener reportKey(true, "down_grid_focus_$targetPos")
                                }
                            }
                        }
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
                    // Left is checked for every card, and the callback receives the adapter
                    // position so it can decide, for example on the first column.
                    val rv = binding.root.parent as? RecyclerView
                    val adapterPos = rv?.getChildAdapterPosition(binding.root)
                        ?.takeIf { it != RecyclerView.NO_POSITION }
                        ?: bindingAdapterPosition
                    if (adapterPos != RecyclerView.NO_POSITION &&
                        onLeftBoundaryMove?.invoke(adapterPos) == true
                    ) {
                        return@setOnKeyListener reportKey(true, "left_boundary_move")
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.action == KeyEvent.ACTION_DOWN) {
                    // Right takes no position; the callback alone decides whether the key is
                    // handled.
                    if (onRightBoundaryMove?.invoke() == true) {
                        return@setOnKeyListener reportKey(true, "right_boundary_move")
                    }
                }
                // Returning false lets the framework handle the key with its default focus search,
                // including the nextFocus ids set on the card.
                reportKey(false, "pass")
            }
        }

        /**
         * If the target holder is bound, it gets focus at once. If not, the list scrolls there and
         * focus is requested on a posted task, after the next layout has had a chance to bind it.
         * The method returns true in both cases, even if the posted lookup then finds no holder.
         */
        private fun requestFocusAt(rv: RecyclerView, targetPos: Int): Boolean {
            val targetVh = rv.findViewHolderForAdapterPosition(targetPos)
            if (targetVh?.itemView != null) {
                targetVh.itemView.requestFocus()
                return true
            }
            rv.scrollToPosition(targetPos)
            rv.post {
                val vh = rv.findViewHolderForAdapterPosition(targetPos)
                vh?.itemView?.requestFocus()
            }
            return true
        }

        /**
         * The medium sans-serif face marks the focused card; unfocused cards use the default face.
         */
        private fun setTitleFocused(focused: Boolean) {
            binding.posterCardPanel.title.typeface =
                if (focused) {
                    Typeface.create(
                        "sans-serif-medium",
                        Typeface.NORMAL
                    )
                } else {
                    Typeface.DEFAULT
                }
        }

        /**
         * Undoes everything bindContent set, so a placeholder in a recycled holder cannot take
         * focus or react to keys. It also shows no old title, badge or cover.
         */
        fun unbind() {
            val card = binding.root
            val layoutParams = card.layoutParams
            if (widthPx > 0 && heightPx > 0) {
                layoutParams.width = widthPx
                layoutParams.height = heightPx
                card.layoutParams = layoutParams
            }
            card.isFocusable = false
            card.isFocusableInTouchMode = false
            card.isSelected = false
            card.nextFocusUpId = View.NO_ID
            card.nextFocusDownId = View.NO_ID
            card.contentDescription = ""
            card.setOnFocusChangeListener(null)
            card.setOnClickListener(null)
            card.setOnKeyListener(null)
            val content = binding.posterCardPanel
            content.title.text = ""
            content.badge.bindBadge(
                false,
                ""
            )
            // Clearing through Glide cancels any pending cover load. Otherwise a load could finish
            // later and paint an old cover onto this card.
            Glide.with(content.posterCardCover.context)
                .clear(content.posterCardCover)
            content.posterCardCover.setImageDrawable(null)
            setTitleFocused(false)
        }
    }

    fun setLayoutMetrics(
        widthPx: Int,
        heightPx: Int,
        nextUpId: Int,
        nextDownId: Int,
    ) {
        // Identical metrics return early, so repeated calls do not walk the children again.
        if (this.widthPx == widthPx && this.heightPx == heightPx && this.nextUpId == nextUpId && this.nextDownId == nextDownId) {
            return
        }
        this.widthPx = widthPx
        this.heightPx = heightPx
        this.nextUpId = nextUpId
        this.nextDownId = nextDownId
        updateChildFocusIds()
    }

    // Applies the current size and focus ids to cards already on screen, which would otherwise
    // keep old values until they are rebound.
    private fun updateChildFocusIds() {
        val rv = recyclerView ?: return
        for (index in 0 until rv.childCount) {
            val child = rv.getChildAt(index) ?: continue
            applyItemSize(child)
            // A child with no adapter position has a null item, and it is treated as a content
            // card.
            val position = rv.getChildAdapterPosition(child).takeIf { it != RecyclerView.NO_POSITION }
            val item = position?.let { currentList.getOrNull(it) }
            if (item?.isPlaceholder() == true) {
                // Ids are written only when they differ from the current ones, avoiding needless
                // view property changes.
                if (child.nextFocusUpId != View.NO_ID) {
                    child.nextFocusUpId = View.NO_ID
                }
                if (child.nextFocusDownId != View.NO_ID) {
                    child.nextFocusDownId = View.NO_ID
                }
            } else {
                if (child.nextFocusUpId != nextUpId) {
                    child.nextFocusUpId = nextUpId
                }
                if (child.nextFocusDownId != nextDownId) {
                    child.nextFocusDownId = nextDownId
                }
            }
        }
    }

    private fun applyItemSize(itemView: View) {
        // Non-positive metrics mean no size is set, so the view keeps its current size.
        if (widthPx <= 0 || heightPx <= 0) {
            return
        }
        val lp = itemView.layoutParams ?: return
        // Reassigning layoutParams requests a layout, so an unchanged size is skipped.
        if (lp.width == widthPx && lp.height == heightPx) {
            return
        }
        lp.width = widthPx
        lp.height = heightPx
        itemView.layoutParams = lp
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PosterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The card is not attached here, because RecyclerView adds item views itself.
        val binding = ItemPosterBinding.inflate(
            inflater,
            parent,
            false
        )
        return PosterViewHolder(binding)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Keeps the reference that updateChildFocusIds needs.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Drops the reference so the adapter does not update a list it no longer belongs to.
        this.recyclerView = null
    }

    override fun onBindViewHolder(
        holder: PosterViewHolder,
        position: Int,
    ) {
        val item = getItem(position)
        holder.bind(item)
        // The browse callback runs after binding, only for content items. Placeholders never
        // report as browsed.
        if (!item.isPlaceholder()) {
            onBindContentBrowse?.invoke(
                item,
                position
            )
        }
    }

    // Items with the same id are treated as the same entry. Any other change in equality rebinds
    // that entry.
    object PosterDiffCallback : DiffUtil.ItemCallback<HomeShelfItem>() {
        override fun areContentsTheSame(
            oldItem: HomeShelfItem,
            newItem: HomeShelfItem
        ): Boolean = oldItem == newItem

        override fun areItemsTheSame(
            oldItem: HomeShelfItem,
            newItem: HomeShelfItem
        ): Boolean = oldItem.id() == newItem.id()
    }
}
