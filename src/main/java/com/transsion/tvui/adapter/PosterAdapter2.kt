/*
 * Shows poster cards in a RecyclerView list or grid and drives D-pad focus between them, with the
 * list diffed by item id. The adapter binds each item to a holder. The holder hands cover loading
 * and clicks to the two constructor lambdas and keeps the bound item for its click listener.
 * Gaining focus scales the card, switches the title to a medium typeface and starts a marquee. Key
 * presses go first to ListEndKeyHandler, and then may move focus one row down or across a row
 * boundary, scrolling when the target card is not laid out.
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
import com.noober.background.view.BLTextView
import com.transsion.tvui.R
import com.transsion.tvui.viewmodel.PosterItem
import com.transsion.tvui.widget.TvPosterMemberTextBadge
import app.binding.CollectionCardBinding
import focus.FocusScaleAnimator
import focus.ListEndKeyHandler

// DiffUtil 比较回调：按 id 判断同一项，按整体相等判断内容
object PosterDiff : DiffUtil.ItemCallback<PosterItem>() {
    override fun areItemsTheSame(oldItem: PosterItem, newItem: PosterItem) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: PosterItem, newItem: PosterItem) = oldItem == newItem
}

class PosterAdapter2(
    private val onBindCover: (ImageView, String, String) -> Unit,
    private val onItemClick: (PosterItem, Int) -> Unit
) : ListAdapter<PosterItem, PosterAdapter2.PosterViewHolder>(PosterDiff) {

    /**
     * A value of -1 means no override, and bind then leaves each card's own nextFocusUpId as it
     * is.
     */
    private var nextFocusUpId = -1

    /**
     * An unchanged id returns early. Any other id triggers notifyDataSetChanged, which rebinds
     * every card so that each one picks up the new up target.
     */
    fun setNextFocusUpId2(nextUpId: Int) {
        if (nextFocusUpId == nextUpId) return
        nextFocusUpId = nextUpId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PosterViewHolder {
        val binding = CollectionCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PosterViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
        holder.bind(getItem(position), nextFocusUpId)
    }

    // attach 后再更新 pivotX/Y，使卡片以中心缩放
    override fun onViewAttachedToWindow(holder: PosterViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.postPivotUpdate()
    }

    
    /**
     * The item field is set in bind and read by the click listener, so a click always reports the
     * item most recently bound to this view.
     */
    inner class PosterViewHolder(private val binding: CollectionCardBinding) : RecyclerView.ViewHolder(binding.root) {
        private var item: PosterItem? = null

        private val coverView by lazy { binding.root.findViewById<ImageView>(R.id.posterCardCover) }
        private val titleView by lazy { binding.root.findViewById<BLTextView>(R.id.posterCardTitle) }
        private val badgeView by lazy { binding.root.findViewById<TvPosterMemberTextBadge>(R.id.posterCornerBadge) }

        init {
            binding.root.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    applyFocusScale(v, hasFocus); updateTypeface(hasFocus)
                    titleView.isSelected = hasFocus
                    if (hasFocus) { titleView.ellipsize = android.text.TextUtils.TruncateAt.MARQUEE; titleView.marqueeRepeatLimit = -1 }
                    else titleView.ellipsize = android.text.TextUtils.TruncateAt.END
                }
                // The position is read when the click happens, not captured at bind time.
                // NO_POSITION, such as while the holder is being removed, drops the click.
                setOnClickListener { val pos = bindingAdapterPosition; if (pos != RecyclerView.NO_POSITION) item?.let { onItemClick(it, pos) } }
                setOnKeyListener { v, kc, ev ->
                    if (ev.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                    val pos = bindingAdapterPosition; if (pos == RecyclerView.NO_POSITION) return@setOnKeyListener false
                    val rv = (v.parent as? RecyclerView) ?: return@setOnKeyListener false; if (itemCount <= 0) return@setOnKeyListener false
                    // ListEndKeyHandler gets the first chance at the key, and a true result ends
                    // handling here.
                    if (ListEndKeyHandler.handleKeyAtListEnd(kc, ev, pos, itemCount, rv, rv, v)) return@setOnKeyListener true
                    // A layout manager that is not a GridLayoutManager is treated as one column.
                    val span = (rv.layoutManager as? GridLayoutManager)?.spanCount ?: 1
                    when {
                        // DOWN is always consumed, even when there is no card below. For example,
                        // with span 4 and 10 items, pos 5 focuses 9, while pos 7 targets 11, which
                        // is past the end, so nothing moves.
                        kc == KeyEvent.KEYCODE_DPAD_DOWN -> { val t = pos + span; if (t < itemCount) scrollAndFocus(rv, t); true }
                        // At a row end, the next key moves to the following index, which is the
                        // first card of the next row (span 4: pos 3 goes to 4). On the last item
                        // it returns false and default handling applies.
                        rv.isNextKey(kc) && isRowEnd(pos, span) -> { val t = pos + 1; if (t < itemCount) { scrollAndFocus(rv, t); true } else false }
                        // At a row start, the previous key moves to the prior index, which is the
                        // last card of the previous row (span 4: pos 4 goes to 3). At pos 0 it
                        // returns false.
                        rv.isPrevKey(kc) && isRowStart(pos, span) -> { val t = pos - 1; if (t >= 0) { scrollAndFocus(rv, t); true } else false }
                        else -> false
                    }
                }
            }
        }

        /**
         * In RTL the visual order is mirrored, so LEFT advances and RIGHT goes back.
         */
        private fun RecyclerView.isNextKey(keyCode: Int): Boolean = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) keyCode == KeyEvent.KEYCODE_DPAD_LEFT else keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        private fun RecyclerView.isPrevKey(keyCode: Int): Boolean = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) keyCode == KeyEvent.KEYCODE_DPAD_RIGHT else keyCode == KeyEvent.KEYCODE_DPAD_LEFT
        /**
         * RTL only mirrors the layout, so in both directions the row end is the highest index of
         * the row. Example: span 4, pos 7 is the row end. A span of 1 makes every item both row
         * start and row end.
         */
        private fun isRowEnd(pos: Int, span: Int): Boolean = span <= 1 || (pos + 1) % span == 0
        /**
         * With span 4, positions 0, 4 and 8 are row starts.
         */
        private fun isRowStart(pos: Int, span: Int): Boolean = span <= 1 || pos % span == 0

        /**
         * If the target holder is attached, it is focused at once. Otherwise the list scrolls
         * there and a posted retry focuses it after the next layout. If the holder still is not
         * found, focus stays where it was.
         */
        private fun scrollAndFocus(rv: RecyclerView, position: Int) {
            if (rv.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus() == true) return
            rv.scrollToPosition(position)
            rv.post { rv.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus() }
        }

        // post 到布局完成后再设置 pivotX/Y，此时宽高已确定
        fun postPivotUpdate() {
            binding.root.post { updatePivot() }
        }

        fun bind(item: PosterItem, cardNextFocusUpId: Int) {
            this.item = item
            titleView.text = item.title
            binding.root.contentDescription = item.title
            // The up target is only written when one is set, so -1 never overwrites an id set
            // elsewhere.
            if (cardNextFocusUpId != -1) binding.root.nextFocusUpId = cardNextFocusUpId
            badgeView.bindBadge(false, "")
            // Cover loading is left to the caller, which receives the image view, the URL and the
            // extra value.
            onBindCover(coverView, item.coverUrl, item.coverExtra)
            // 按当前焦点状态刷新标题字体与跑马灯
            val isFocused = binding.root.isFocused
            updateTypeface(isFocused)
            titleView.isSelected = isFocused
            if (isFocused) { titleView.ellipsize = android.text.TextUtils.TruncateAt.MARQUEE; titleView.marqueeRepeatLimit = -1 }
            else titleView.ellipsize = android.text.TextUtils.TruncateAt.END
        }
        
        
        private fun updateTypeface(hasFocus: Boolean) { titleView.setTypeface(if (hasFocus) Typeface.create("sans-serif-medium", Typeface.NORMAL) else Typeface.DEFAULT) }
        /**
         * Scales the card to 1.15 when it has focus and passes the parent only if it is a
         * RecyclerView.
         */
        private fun applyFocusScale(view: View, hasFocus: Boolean) { FocusScaleAnimator.animateFocusInRecycler(view, hasFocus, view.parent as? RecyclerView, 1.15f) }
        /**
         * Sets the pivot to the centre. Width and height are 0 before layout, which is why this
         * runs from a post.
         */
        private fun updatePivot() { binding.root.pivotX = binding.root.width / 2f; binding.root.pivotY = binding.root.height / 2f }
    }
}
