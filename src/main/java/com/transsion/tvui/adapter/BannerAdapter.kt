/*
 * Shows a list of HistoryItem cards in two layouts: an item whose isRegular() is true gets a
 * title-and-icon card, and any other item gets a cover, a title, progress text and a progress bar.
 * ListAdapter compares new lists by id() for identity and by equals for content. Each card reports
 * focus, clicks and key presses through the constructor callbacks, and its focus state changes the
 * text style and swaps the progress bar for an action icon. The up/down focus targets are stored
 * on the adapter, copied onto each card at bind time, and pushed to cards already attached by
 * setNextFocusIds.
 */
package com.transsion.tvui.adapter

import android.graphics.Typeface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.HistoryCardBinding
import com.transsion.tvui.R
import com.transsion.baseui.R as BaseR

/**
 * 观看历史小卡片Adapter
 * 使用 ListAdapter 简化 DiffUtil 比较
 */
internal class BannerAdapter(
    private val onFocusChanged: (HistoryItem?, View, Boolean, Int) -> Unit,
    private val onBindCover: (ImageView, String, String) -> Unit,
    private val onItemClick: (HistoryItem, Int) -> Unit,
    private val enableFocusConfigDiffOptimization: Boolean,
    private val onDpadUpIntercept: () -> Boolean,
    private val onDpadListEnd: ((View, KeyEvent, RecyclerView) -> Boolean)?
) : ListAdapter<HistoryItem, BannerAdapter.BannerViewHolder>(BannerDiffCallback) {

    internal inner class BannerViewHolder(
        private val binding: HistoryCardBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Percentage clamped to 0..100 by the last bindHistory call; updateProgressFill reads it
         * for the bar width and updateFocusState reads it to choose VISIBLE or INVISIBLE for the
         * fill. bindRegular does not reset it, but the regular branch of updateFocusState returns
         * before it is used.
         */
        private var progress: Int = 0

        /**
         * LazyThreadSafetyMode.NONE skips synchronization, so these lazy typefaces assume access
         * from a single thread; each holder creates them on first use.
         */
        private val normalTypeface: Typeface by lazy(LazyThreadSafetyMode.NONE) { Typeface.DEFAULT }
        private val mediumTypeface: Typeface by lazy(LazyThreadSafetyMode.NONE) {
            Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }

        /**
         * The layout variant is chosen first because the final updateFocusState call picks its
         * branch by checking whether allHistoryTitle is visible. Listeners are replaced on every
         * bind so they capture the current item. The focus and click handlers still re-read
         * bindingAdapterPosition because the holder may have moved since binding.
         */
        fun bind(item: HistoryItem) {
            if (item.isRegular()) {
                bindRegular(item)
            } else {
                bindHistory(item)
            }

            // Copies the adapter-wide focus targets so that cards bound after setNextFocusIds also
            // get them; updateNextFocusIds only reaches children that are already attached.
            binding.root.nextFocusUpId = nextFocusUpId
            binding.root.nextFocusDownId = nextFocusDownId
            binding.root.setOnFocusChangeListener { v, hasFocus ->
                updateFocusState(hasFocus)
                val position = bindingAdapterPosition
                // With NO_POSITION the item is null, but the callback still runs so that focus
                // loss is reported with position -1.
                val focusedItem = if (position == RecyclerView.NO_POSITION) {
                    null
                } else {
                    getItem(position)
                }
                onFocusChanged.invoke(focusedItem, v, hasFocus, position)
            }
            binding.root.setOnClickListener {
                val position = bindingAdapterPosition
                // The click passes the item captured at bind time together with the current
                // position.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onItemClick.invoke(item, position)
            }
            // Only ACTION_DOWN is handled. onDpadListEnd gets the first chance, then DPAD_UP is
            // offered to onDpadUpIntercept. Returning true consumes the key, so the default focus
            // search does not run for it.
            binding.root.setOnKeyListener { v, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) {
                    return@setOnKeyListener false
                }

                // The safe cast yields null when the card's parent is not a RecyclerView, and then
                // onDpadListEnd is skipped.
                val recyclerView = v.parent as? RecyclerView
                if (recyclerView != null && onDpadListEnd?.invoke(v, event, recyclerView) == true) {
                    return@setOnKeyListener true
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && onDpadUpIntercept.invoke()) {
                    return@setOnKeyListener true
                }

                false
            }

            // Applies the styling for the current focus right away, because the focus listener
            // only fires on later changes and a recycled view may already hold focus.
            updateFocusState(binding.root.isFocused)
        }

        /**
         * Hides every history view, including track, fill and action icon; the early return in
         * updateFocusState keeps them hidden on focus changes.
         */
        fun bindRegular(item: HistoryItem) {
            binding.allHistoryTitle.visibility = View.VISIBLE
            binding.allHistoryIcon.visibility = View.VISIBLE
            binding.historyCardCover.visibility = View.GONE
            binding.historyCardTitle.visibility = View.GONE
            binding.historyProgressTrack.visibility = View.GONE
            binding.historyProgressFill.visibility = View.GONE
            binding.historyWatchProgress.visibility = View.GONE
            binding.historyActionIcon.visibility = View.GONE
            binding.allHistoryTitle.text = item.title()
            binding.root.contentDescription = item.title()
        }

        /**
         * Track, fill and action-icon visibility are not set here; updateProgressFill and the
         * later updateFocusState call in bind decide them.
         */
        fun bindHistory(item: HistoryItem) {
            binding.allHistoryTitle.visibility = View.GONE
            binding.allHistoryIcon.visibility = View.GONE
            binding.historyCardCover.visibility = View.VISIBLE
            binding.historyCardTitle.visibility = View.VISIBLE
            binding.historyWatchProgress.visibility = View.VISIBLE
            binding.historyCardTitle.text = item.title()
            binding.historyWatchProgress.text = itemView.context.getString(
                R.string.tv_history_watch_progress,
                item.progress()
            )
            binding.root.contentDescription = itemView.context.getString(
                R.string.tv_history_desc_card_item,
                item.title(),
                item.progress()
            )
            // Both URLs are passed to the caller, which decides how the cover is loaded.
            onBindCover.invoke(
                binding.historyCardCover,
                item.coverUrl(),
                item.thumbnailUrl()
            )
            // Example: a progress of 150 becomes 100, and -5 becomes 0.
            progress = item.progress().coerceIn(0, 100)
            updateProgressFill()
        }

        /**
         * Regular cards only switch the title weight. History cards switch weight and colours.
         * When focused, they hide the track and fill and show the action icon. When unfocused,
         * they show the fill only if progress is above zero, otherwise INVISIBLE, which keeps its
         * layout space.
         */
        private fun updateFocusState(hasFocus: Boolean) {
            if (binding.allHistoryTitle.visibility == View.VISIBLE) {
                binding.allHistoryTitle.typeface = if (hasFocus) {
                    mediumTypeface
                } else {
                    normalTypeface
                }
                return
            }

            binding.historyCardTitle.typeface = if (hasFocus) {
                mediumTypeface
            } else {
                normalTypeface
            }
            binding.historyCardTitle.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (hasFocus) BaseR.color.white else BaseR.color.white_80
                )
            )
            binding.historyWatchProgress.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (hasFocus) BaseR.color.white_80 else BaseR.color.white_60
                )
            )
            binding.historyProgressTrack.visibility = if (hasFocus) {
                View.GONE
            } else {
                View.VISIBLE
            }
            binding.historyProgressFill.visibility = if (hasFocus) {
                View.GONE
            } else if (progress > 0) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            binding.historyActionIcon.visibility = if (hasFocus) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        /**
         * The width is progress percent of a 116dp bar in pixels. For example, density 2.0 gives
         * 232px, and progress 37 gives 232*37/100 = 85 after integer division. Multiplying before
         * dividing avoids truncating to 0. The visibility set here is overridden by the
         * updateFocusState call at the end of bind.
         */
        private fun updateProgressFill() {
            val density = itemView.resources.displayMetrics.density
            val maxProgressFillWidth = (116f * density).toInt()
            val fillWidth = maxProgressFillWidth * progress / 100

            if (progress > 0) {
                binding.historyProgressFill.visibility = View.VISIBLE
                val lp = binding.historyProgressFill.layoutParams
                lp.width = fillWidth.coerceAtLeast(1)
                binding.historyProgressFill.layoutParams = lp
                return
            }

            binding.historyProgressFill.visibility = View.INVISIBLE
            val lp = binding.historyProgressFill.layoutParams
            lp.width = 1
            binding.historyProgressFill.layoutParams = lp
        }
    }

    /**
     * Non-null only between attach and detach; updateNextFocusIds needs it to reach the current
     * children.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * The defaults hold until setNextFocusIds is called: up goes to R.id.bannerRecycler and there
     * is no down target.
     */
    private var nextFocusUpId = R.id.bannerRecycler
    private var nextFocusDownId = View.NO_ID

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder(HistoryCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * With enableFocusConfigDiffOptimization, identical ids return early. Otherwise every call
     * stores the ids and walks the attached children again.
     */
    fun setNextFocusIds(nextUpId: Int, nextDownId: Int) {
        if (enableFocusConfigDiffOptimization && nextFocusUpId == nextUpId && nextFocusDownId == nextDownId) {
            return
        }
        nextFocusUpId = nextUpId
        nextFocusDownId = nextDownId
        updateNextFocusIds()
    }

    /**
     * Does nothing while detached. It only visits current children of the RecyclerView, and
     * holders bound later pick up the ids in bind. Only differing values are written.
     */
    private fun updateNextFocusIds() {
        val recyclerView = recyclerView ?: return
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            recyclerView.getChildAt(i)?.let { view ->
                if (view.nextFocusUpId != nextFocusUpId) {
                    view.nextFocusUpId = nextFocusUpId
                }
                if (view.nextFocusDownId != nextFocusDownId) {
                    view.nextFocusDownId = nextFocusDownId
                }
            }
        }
    }

    /**
     * areItemsTheSame matches by id(), so an item whose fields change is rebound in place rather
     * than removed and inserted. Whether that rebind happens depends on HistoryItem's equals.
     */
    private object BannerDiffCallback : DiffUtil.ItemCallback<HistoryItem>() {
        override fun areContentsTheSame(oldItem: HistoryItem, newItem: HistoryItem): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: HistoryItem, newItem: HistoryItem): Boolean {
            return oldItem.id() == newItem.id()
        }
    }

    companion object
}
