package com.transsion.tvui.adapter

import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.SizeUtils
import com.transsion.tvdata.bean.BffOperatingImageItem
import com.transsion.tvui.R
import deeplink.DeepLinkHelper
import focus.FocusScaleAnimator
import image.ImageLoader
import router.UriIntentFactory

/**
 * BFF operate_filter 子分类列表适配器
 *
 * - 焦点动画：item root 附加 FocusScaleAnimator
 * - 文字：#CCFFFFFF
 *
 */
class OperateFilterAdapter(
	private val onDpadUpIntercept: () -> Boolean = { false },
	private val onDpadDownIntercept: () -> Boolean = { false },
	private val onItemClick: ((BffOperatingImageItem, Int) -> Unit)? = null,
	private val onBind: ((BffOperatingImageItem, Int) -> Unit)? = null,
	private val onListEndDpad: ((View, KeyEvent, RecyclerView) -> Boolean)? = null,
) : BaseQuickAdapter<BffOperatingImageItem, BaseViewHolder>(R.layout.item_home_operate_filter_item) {

	companion object {
		/** item width (dp) */
        const val ITEM_WIDTH_DP: Int = 124

        /** item height (dp) */
        const val ITEM_HEIGHT_DP: Int = 60
	}

	/** 最大 item 高度 (px) */
	var maxItemHeight: Int = SizeUtils.dp2px(ITEM_HEIGHT_DP.toFloat())
		private set

	private var nextFocusUpId: Int = -1

	private var nextFocusDownId: Int = -1

	/**
	 * 设置 item root 的 nextFocusUpId/nextFocusDownId。
	 * 当 upId/downId 变化时调用此方法。
	 */
	fun setFocusIds(nextUpId: Int, nextDownId: Int) {
		// Returning early when both ids are unchanged means no state changes; rows already shown
		// get the new ids now, and rows bound later get them in convert.
		if (nextFocusUpId == nextUpId && nextFocusDownId == nextDownId) return
		nextFocusUpId = nextUpId
		nextFocusDownId = nextDownId
		recyclerViewOrNull?.let { rv ->
			for (i in 0 until rv.childCount) {
				applyFocusIds(rv.getChildAt(i))
			}
		}
	}

	/** 对给定 item view 立即应用 focus 属性 */
	private fun applyFocusIds(itemView: View?) {
		if (itemView == null) return
		itemView.nextFocusUpId = nextFocusUpId
		itemView.nextFocusDownId = nextFocusDownId
	}

	// Position 0 gets its own view type so the first item is never recycled into or out of a
	// regular row's holder.
	override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
		val holder = super.onCreateViewHolder(parent, viewType)
		return holder
	}

	override fun convert(holder: BaseViewHolder, item: BffOperatingImageItem) {
        val tvTitle = holder.getView<TextView>(R.id.sub_operation_filter_title)
        val ivIcon = holder.getView<ImageView>(R.id.sub_operation_filter_icon)
        val position = holder.layoutPosition

		// item 尺寸
		val lp = holder.itemView.layoutParams
		// Sizes are in dp and converted to px through SizeUtils.dp2px, so with 124 by 60 dp the px values
		// scale with screen density.
		lp.width = SizeUtils.dp2px(getItemWidth(item, position).toFloat())
		lp.height = SizeUtils.dp2px(getItemHeight(item, position).toFloat())
		holder.itemView.layoutParams = lp

		// 更新 maxItemHeight
		if (lp.height > maxItemHeight) {
			maxItemHeight = lp.height
		}

		// root view 特有属性
		holder.itemView.isFocusable = true
		// Focusable in touch mode as well, so the row can still take focus and run its scale
		// animation outside D-pad navigation.
		holder.itemView.isFocusableInTouchMode = true
		// 应用 nextFocusUp/Down
		applyFocusIds(holder.itemView)
		// TalkBack：首项为 All，其余使用 content
        val titleForDesc = if (position == 0) {
            "All"
        } else item.content ?: ""
		// The first row is read out as "All" whatever its content; a null content gives an empty
		// description.
		holder.itemView.contentDescription = titleForDesc

		// 焦点放大动画
		val focusListener = View.OnFocusChangeListener { v, hasFocus ->
			val sv = findNestedScrollView(v)
			// The enclosing NestedScrollView is looked up on every focus change, so a row moved
			// into a different scroll container still animates against the right one.
			FocusScaleAnimator.animateFocusInScroll(v, hasFocus, sv)
		}
		holder.itemView.setOnFocusChangeListener(focusListener)

		// 标题文字
        val title = item.content
        // An empty or null title hides the text view entirely, leaving the icon to fill the row.
        if (title.isNullOrEmpty()) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
            tvTitle.setTextColor(Color.parseColor("#CCFFFFFF"))
            tvTitle.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            tvTitle.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            // 左侧保留 8dp 起始 padding
            val baseOffset8 = SizeUtils.dp2px(8f)
            tvTitle.setPaddingRelative(baseOffset8, 0, 0, 0)
        }

		// 图标
		loadItemImage(ivIcon, item)

		// 点击
		holder.itemView.setOnClickListener {
			// 回调点击事件
			onItemClick?.invoke(item, position)
			// 解析 deep_link 并跳转
			val uri = DeepLinkHelper.toUri(item.deepLink?.let { Uri.parse(it) })
            // Navigation happens only when the deep link parses to a non-null Uri; onItemClick has
            // already run either way.
            if (uri != null) {
                val navigator = UriIntentFactory.create(uri)
                navigator.navigation()
            }
		}
        // item 级 onKey：先交给 onListEndDpad，再处理 dpad 上/下
		holder.itemView.setOnKeyListener { v, keyCode, event ->
			val rv = v.parent as? RecyclerView
			// onListEndDpad gets the first chance at every key event and needs the parent
			// RecyclerView; when the row is detached or the callback returns false, the up/down
			// intercepts decide.
			if (rv != null && onListEndDpad?.invoke(v, event, rv) == true) {
				true
			} else {
				handleDpad(keyCode, event)
			}
		}
		// Bind 后回调
		onBind?.invoke(item, position)
	}

	/**
	 * 加载 item 图标，thumbnail 作为占位。
	 */
    fun loadItemImage(imageView: ImageView, item: BffOperatingImageItem) {
		val image = item.image
        val iconUrl = image?.url ?: ""
        val placeholder = image?.thumbnail ?: ""
		ImageLoader.with(imageView.context)
			.load(iconUrl)
			.placeholder(placeholder)
			.into(imageView)
	}

	fun getItemWidth(item: BffOperatingImageItem, position: Int): Int {
		return ITEM_WIDTH_DP
	}

	fun getItemHeight(item: BffOperatingImageItem, position: Int): Int {
		return ITEM_HEIGHT_DP
	}

	/**
	 * 按当前数据重新计算最大 item 高度 (px)
	 */
	fun updateMaxItemHeight() {
		var max = 0
		data.forEachIndexed { i, item ->
			val h = getItemHeight(item, i)
			if (h > max) max = h
		}
		// An empty list or all-zero heights leave the previous maxItemHeight unchanged.
		if (max > 0) {
			maxItemHeight = SizeUtils.dp2px(max.toFloat())
		}
	}

	private fun handleDpad(keyCode: Int, event: KeyEvent): Boolean {
		// Only ACTION_DOWN is considered; key-up events are never consumed here.
		if (event.action != KeyEvent.ACTION_DOWN) return false
		return when (keyCode) {
			KeyEvent.KEYCODE_DPAD_UP -> onDpadUpIntercept.invoke()
			KeyEvent.KEYCODE_DPAD_DOWN -> onDpadDownIntercept.invoke()
			else -> false
		}
	}

	private fun findNestedScrollView(view: View?): NestedScrollView? {
		if (view == null) return null
		var p = view.parent
		// Walking stops at the first non-ViewGroup parent, such as the view root, so null means no
		// NestedScrollView among the ancestors.
		while (p is ViewGroup) {
			if (p is NestedScrollView) return p
			p = p.parent
		}
		return null
	}
}
