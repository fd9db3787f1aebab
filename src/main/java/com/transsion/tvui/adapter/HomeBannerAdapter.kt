/*
 * Renders a horizontal row of banner cards from a list diffed by item key, and keeps each card's
 * view id, focus targets and enlarged state in step with the host. The attached RecyclerView is
 * held between attach and detach, so applyFocusIds and onCurrentListChanged can patch the visible
 * children directly. bind gives each card the same focusDownId, focusUpId and resolveViewId
 * values. updateHighlight sets a hero highlight position and sends it to cards as a payload, so
 * only updateFocusState runs on them. Focus, click, key and cover loading are all handed back to
 * the caller's lambdas.
 */
package com.transsion.tvui.adapter

import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import databinding.BannerItemBinding
import com.transsion.tvui.R

/**
 * 首页 Banner 适配器。
 *
 * 核心能力：
 * 1) 管理 Banner 卡片绑定与焦点态渲染；
 * 2) 处理封面加载、焦点查找链路与头图高亮联动；
 * 3) 为条目分配稳定 ViewId 并分发焦点 ID。
 */
class HomeBannerAdapter(
    /** 焦点变化回调 (view, hasFocus, position)。 */
    private val onFocusChanged: (View, Boolean, Int) -> Unit,
    /** 封面绑定回调 (imageView, logoUrl, posterUrl)。 */
    private val onBindCover: (ImageView, String, String) -> Unit,
    /** 条目点击回调 (item, position)。 */
    private val onItemClick: (BannerItem, Int) -> Unit,
    /** 条目绑定回调 (item, position)，在绑定视图前调用。 */
    private val onItemBound: (BannerItem, Int) -> Unit,
    /** 是否启用焦点 ID 去重分发。 */
    private val enableFocusConfigDiffOptimization: Boolean,
    /** 条目按键回调 (view, keyCode, event, position)。 */
    private val onBannerItemKey: (View, Int, KeyEvent, Int) -> Boolean
) : ListAdapter<BannerItem, HomeBannerAdapter.BannerViewHolder>(BannerDiffCallback) {
    companion object {
        /** 头图高亮局部刷新 payload。 */
        private const val PAYLOAD_HERO_HIGHLIGHT = "hero_highlight"
    }

    /**
     * Set only while attached to a RecyclerView; when it is null, applyFocusIds and
     * onCurrentListChanged skip work on live children, and updateHighlight notifies at once.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Maps adapter position to a generated view id. Position 0 is never stored because it uses a
     * fixed id, and the map is cleared whenever the key sequence changes.
     */
    private val itemIds = SparseIntArray()

    /**
     * The down target is always written onto cards. The up target stays View.NO_ID until set, and
     * NO_ID means cards keep whatever up target they already had.
     */
    private var focusDownId = R.id.historyRecycler
    private var focusUpId = View.NO_ID

    /** 当前被头图高亮的条目位置。 */
    private var highlightedPosition: Int = RecyclerView.NO_POSITION

    override fun onCurrentListChanged(
        previousList: MutableList<BannerItem>,
        currentList: MutableList<BannerItem>
    ) {
        super.onCurrentListChanged(previousList, currentList)
        // Compares the full ordered key lists, so a pure reorder also counts as a change, e.g.
        // keys [a,b] becoming [b,a].
        val oldIds = previousList.map { it.key }
        val newIds = currentList.map { it.key }
        // 条目 ID 序列变化时，按位置缓存的 ViewId 失效。
        if (oldIds != newIds) {
            itemIds.clear()
            // 未重绑的已移动条目按新位置重新分配 ViewId。
            val rv = recyclerView ?: return
            // Only children on screen are patched here; holders bound later get their id through
            // bind. Ids are generated afresh after the clear, so for positions other than 0 an
            // older id no longer matches the card.
            for (index in 0 until rv.childCount) {
                val child = rv.getChildAt(index) ?: continue
                val pos = rv.getChildAdapterPosition(child)
                if (pos != RecyclerView.NO_POSITION) child.id = resolveViewId(pos)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Pushes the current focus targets onto attached children only, writing each id only where it
     * differs; does nothing while detached.
     */
    fun applyFocusIds() {
        val rv = recyclerView ?: return
        for (index in 0 until rv.childCount) {
            val child = rv.getChildAt(index) ?: continue
            if (child.nextFocusDownId != focusDownId) {
                child.nextFocusDownId = focusDownId
            }
            if (focusUpId != View.NO_ID && child.nextFocusUpId != focusUpId) {
                child.nextFocusUpId = focusUpId
            }
        }
    }

    /**
     * Returns a stable id per position while itemIds holds it. NO_POSITION yields View.NO_ID and
     * position 0 the fixed thumbnail id. Any other position gets a View.generateViewId value on
     * first request that is reused after, e.g. position 3 asked twice gets the same id.
     */
    fun resolveViewId(adapterPosition: Int): Int {
        if (adapterPosition == RecyclerView.NO_POSITION) return View.NO_ID
        // 首个条目使用固定 ID，便于外部焦点直接指向。
        if (adapterPosition == 0) return R.id.home_banner_first_thumbnail
        val existing = itemIds.get(adapterPosition, View.NO_ID)
        if (existing != View.NO_ID) return existing
        val newId = View.generateViewId()
        itemIds.put(adapterPosition, newId)
        return newId
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val item = getItem(position)
        // The caller is notified before the views are filled, on every full bind.
        onItemBound.invoke(item, position)
        holder.bind(item)
    }

    override fun onBindViewHolder(
        holder: BannerViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A highlight payload skips cover, badge and listener rebinding and only resizes and
        // restyles the card; any other payload falls back to the full bind.
        if (payloads.isNotEmpty() && payloads.contains(PAYLOAD_HERO_HIGHLIGHT)) {
            holder.updateFocusState()
            return
        }
        onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val binding = BannerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BannerViewHolder(binding)
    }

    /**
     * 更新头图联动高亮，并以局部刷新驱动列表放大/提升视觉层级。
     */
    fun updateHighlight(adapterPosition: Int) {
        // Out-of-range positions are clamped, e.g. 9 with 5 items becomes 4; an empty list or
        // NO_POSITION clears the highlight.
        val normalized = when {
            adapterPosition == RecyclerView.NO_POSITION -> RecyclerView.NO_POSITION
            itemCount <= 0 -> RecyclerView.NO_POSITION
            else -> adapterPosition.coerceIn(0, itemCount - 1)
        }
        // An unchanged highlight produces no notifications.
        if (normalized == highlightedPosition) return
        val old = highlightedPosition
        highlightedPosition = normalized
        val rv = recyclerView
        // Without an attached RecyclerView the old and new positions are notified at once; the
        // bounds checks skip positions beyond the current item count.
        if (rv == null) {
            if (old != RecyclerView.NO_POSITION && old < itemCount) {
                notifyItemChanged(old, PAYLOAD_HERO_HIGHLIGHT)
            }
            if (normalized != RecyclerView.NO_POSITION && normalized < itemCount) {
                notifyItemChanged(normalized, PAYLOAD_HERO_HIGHLIGHT)
            }
            return
        }
        // With a RecyclerView attached, notifications wait for the posted runnable. It reads
        // highlightedPosition when it runs, so a newer call made in between decides the position
        // that gets highlighted.
        rv.post {
            refreshHighlight(old)
        }
    }

    /** 刷新新旧高亮位置，移除旧态并应用新态。 */
    private fun refreshHighlight(old: Int) {
        // Read at run time rather than captured, so it may differ from the value set by the call
        // that posted this; an old position past the end of a shrunk list is skipped.
        val current = highlightedPosition
        if (old != RecyclerView.NO_POSITION && old < itemCount) {
            notifyItemChanged(old, PAYLOAD_HERO_HIGHLIGHT)
        }
        if (current != RecyclerView.NO_POSITION && current < itemCount) {
            notifyItemChanged(current, PAYLOAD_HERO_HIGHLIGHT)
        }
    }

    fun setFocusUpId(nextUpId: Int) {
        // With diff optimization disabled, every call rewrites the children even when the id is
        // unchanged.
        if (enableFocusConfigDiffOptimization && focusUpId == nextUpId) return
        focusUpId = nextUpId
        applyFocusIds()
    }

    fun setFocusDownId(nextDownId: Int) {
        // Same rule as setFocusUpId, for the downward target.
        if (enableFocusConfigDiffOptimization && focusDownId == nextDownId) return
        focusDownId = nextDownId
        applyFocusIds()
    }

    /**
     * Banner 卡片 ViewHolder。
     * 负责单个卡片的焦点切换、按键事件转发与封面绑定。
     */
    inner class BannerViewHolder(private val binding: BannerItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /** 应用卡片尺寸（焦点态/联动高亮态放大）。 */
        fun applyCardSize(showLarge: Boolean) {
            // Sizes are dp values scaled by density. The top margin keeps the card's bottom edge
            // at 144dp, e.g. at density 2 a normal card is 172x240 px with margin 48 and an
            // enlarged one 194x270 px with margin 18.
            val density = itemView.resources.displayMetrics.density
            val baseWidth = 86f * density
            val focusedWidth = 97f * density
            val baseHeight = 120f * density
            val focusedHeight = 135f * density
            val fixedBottom = 144f * density

            val width = if (showLarge) focusedWidth else baseWidth
            val height = if (showLarge) focusedHeight else baseHeight
            val marginTop = (fixedBottom.toInt() - height.toInt()).coerceAtLeast(0)
            val params = binding.root.layoutParams as ViewGroup.MarginLayoutParams
            params.width = width.toInt()
            params.height = height.toInt()
            params.topMargin = marginTop
            binding.root.layoutParams = params
        }

        /** 刷新焦点态、遮罩与 z 轴层级。 */
        fun updateFocusState() {
            // A holder with no adapter position is left as it is.
            val adapterPos = bindingAdapterPosition
            if (adapterPos == RecyclerView.NO_POSITION) return

            val hasFocus = binding.root.isFocused
            // A card is enlarged when focused or when it is the hero-highlighted position, but
            // only focus shows the mask and stroke.
            val heroHighlighted = highlightedPosition != RecyclerView.NO_POSITION && adapterPos == highlightedPosition
            applyCardSize(hasFocus || heroHighlighted)
            binding.root.isSelected = hasFocus

            binding.bannerCardFocusMask.visibility = if (hasFocus) View.VISIBLE else View.GONE
            binding.bannerCardFocusStroke.visibility = if (hasFocus) View.VISIBLE else View.GONE
            binding.bannerCardFocusStroke.translationZ = if (hasFocus) 6f else 0f
            // The focused card sits higher than a highlighted one (16 against 8), so where both
            // are enlarged the focused card is drawn on top.
            binding.root.translationZ = when {
                hasFocus -> 16f
                heroHighlighted -> 8f
                else -> 0f
            }
        }

        /** 绑定条目并注册焦点/点击/按键回调。 */
        fun bind(item: BannerItem) {
            binding.bannerCardBadge.bindBadge(item.vip, item.corner)

            onBindCover.invoke(binding.bannerCardCover, item.cover, item.thumbnail)

            // Focus targets are set here as well as in applyFocusIds, so recycled or newly bound
            // cards match the current values.
            binding.root.nextFocusDownId = focusDownId
            if (focusUpId != View.NO_ID) {
                binding.root.nextFocusUpId = focusUpId
            }
            // Taking the id from resolveViewId gives position 0 the fixed thumbnail id that other
            // views can point at.
            val pos = bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                binding.root.id = resolveViewId(pos)
            }

            // Listeners are replaced on every bind and capture this item. The focus callback
            // receives bindingAdapterPosition without a check, so it may be NO_POSITION.
            binding.root.setOnFocusChangeListener { v, hasFocus ->
                updateFocusState()
                onFocusChanged.invoke(v, hasFocus, bindingAdapterPosition)
            }

            binding.root.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick.invoke(item, position)
                }
            }

            // Every key event, down or up, is forwarded with its position. Returning false while
            // the holder has no position lets the view handle the key itself.
            binding.root.setOnKeyListener { v, keyCode, event ->
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) {
                    false
                } else {
                    onBannerItemKey.invoke(v, keyCode, event, position)
                }
            }

            // Applies size and styling for the current focus and highlight state at bind time.
            updateFocusState()
        }
    }

    /** 基于稳定 ID 的 DiffUtil 回调。 */
    object BannerDiffCallback : DiffUtil.ItemCallback<BannerItem>() {
        /**
         * Identity is the item key, matching the key comparison in onCurrentListChanged; contents
         * compare whole items with equals.
         */
        override fun areItemsTheSame(oldItem: BannerItem, newItem: BannerItem): Boolean {
            return oldItem.key == newItem.key
        }

        override fun areContentsTheSame(oldItem: BannerItem, newItem: BannerItem): Boolean {
            return oldItem == newItem
        }
    }
}
