/*
 * Binds custom image cards into a RecyclerView and sizes every card from the shared
 * itemWidth/itemHeight. onAttachedToRecyclerView sets a default size, and convert skips binding
 * until that size is set. updateLayoutSize recomputes the size from the row count and the first
 * item's aspect ratio, then resizes the cards already on screen. Key events go to onListEndDpad
 * first, then to the up/down intercept callbacks. The focus ids are shared state: convert applies
 * them to each card, and setFocusIds pushes them to the cards on screen.
 */
package com.transsion.tvui.adapter

import android.graphics.BitmapFactory
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.tvdata.bean.BffTvCustomData
import com.transsion.tvdata.bean.BffTvCustomDataItem
import com.transsion.tvui.R
import deeplink.DeepLinkHelper
import focus.FocusScaleAnimator
import image.ImageLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import router.UriIntentFactory
import kotlin.math.roundToInt

/**
 * 自定义运营位适配器，绑定自定义图片列表到 RecyclerView。
 *
 * 处理点击跳转、焦点动画、方向键拦截和图片加载。
 * 支持内置图片（从 assets 异步加载）和网络图片（ImageLoader）两种来源。
 */
class HomeCustomAdapter(
    private val customData: BffTvCustomData,
    private val onDpadUpIntercept: () -> Boolean,
    private val onDpadDownIntercept: () -> Boolean,
    private val onItemClick: ((BffTvCustomDataItem, Int) -> Unit)?,
    private val onBind: ((BffTvCustomDataItem, Int) -> Unit)?,
    private val onListEndDpad: ((View, KeyEvent, RecyclerView) -> Boolean)?,
) : BaseQuickAdapter<BffTvCustomDataItem, BaseViewHolder>(
    R.layout.item_home_operate_custom_item
) {

    /**
     * Both stay 0 until attach or updateLayoutSize, so convert binds nothing before then.
     */
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0
    /**
     * NO_ID leaves focus search to the framework until setFocusIds supplies real ids.
     */
    private var nextFocusUpId: Int = View.NO_ID
    private var nextFocusDownId: Int = View.NO_ID
    private var ids: List<String> = emptyList()
    /**
     * Lets setFocusIds and refreshImageSizes reach the visible children after binding.
     */
    private var attachedRecyclerView: RecyclerView? = null
    private val hideTitle = customData.hiddenTitle ?: false

    override fun convert(holder: BaseViewHolder, item: BffTvCustomDataItem) {
        // Under 10 px the size is treated as not yet computed, and the holder is left unbound.
        if (itemWidth < 10 || itemHeight < 10) return

        // The position is captured at bind time, and the click listener and onBind both reuse it.
        val position = holder.layoutPosition
        val imageView = holder.getView<ImageView>(R.id.home_custom_image)

        // 将预计算的宽高应用到图片视图
        imageView.layoutParams.width = itemWidth
        imageView.layoutParams.height = itemHeight

        holder.itemView.isFocusable = true
        holder.itemView.isFocusableInTouchMode = true
        applyFocusIds(holder.itemView)
        loadImage(imageView, item)

        // 处理点击事件，根据深链跳转
        holder.itemView.setOnClickListener { view ->
            onItemClick?.invoke(item, position)
            // onItemClick has already run; navigation follows only if DeepLinkHelper yields a
            // non-null Uri.
            DeepLinkHelper.toUri(item.deepLink?.let { Uri.parse(it) })?.let { uri ->
                UriIntentFactory.create(uri).navigation()
            }
        }

        // 处理方向键事件，拦截上下键实现列表边界跳转
        holder.itemView.setOnKeyListener { view, keyCode, event ->
            holder.itemView.parent.let { parent ->
                if (parent is RecyclerView && onListEndDpad?.invoke(
                        holder.itemView, event, parent
                    ) == true
                ) {
                    return@setOnKeyListener true
                }
            }
            handleDpadKey(keyCode, event)
        }

        // 处理焦点变化，通过嵌套滚动视图实现焦点动画
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            FocusScaleAnimator.animateFocusInScroll(
                view, hasFocus, findNestedScrollView(view)
            )
        }

        onBind?.invoke(item, position)
    }

    /**
     * 查找给定视图的嵌套滚动视图（NestedScrollView）祖先
     */
    private fun findNestedScrollView(view: View?): NestedScrollView? {
        // The walk stops at the first parent that is not a ViewGroup (the view root) and then
        // returns null.
        var parent: ViewParent? = view?.parent
        while (parent is ViewGroup) {
            if (parent is NestedScrollView) return parent
            parent = parent.parent
        }
        return null
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecyclerView = recyclerView
        // These defaults match updateLayoutSize's fallbacks, and attaching overwrites any size
        // computed before attachment.
        itemWidth = SizeUtils.dp2px(162f)
        itemHeight = SizeUtils.dp2px(92f)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Identity check, so detaching from a different RecyclerView keeps the current reference.
        if (attachedRecyclerView === recyclerView) attachedRecyclerView = null
    }

    /**
     * Pixel height of a card; 0 before attachment.
     */
    fun getItemHeight(): Int {
        return itemHeight
    }

    /**
     * 处理方向键事件，仅在用户按下方向键时生效：
     * - DPAD_UP：调用 onDpadUpIntercept 判断是否拦截
     * - DPAD_DOWN：调用 onDpadDownIntercept 判断是否拦截
     */
    private fun handleDpadKey(keyCode: Int, event: KeyEvent): Boolean {
        // Only presses are handled; ACTION_UP returns false and is not consumed.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> onDpadUpIntercept()
            KeyEvent.KEYCODE_DPAD_DOWN -> onDpadDownIntercept()
            else -> false
        }
    }

    /**
     * 加载图片到 ImageView：
     * - 内置图片：在 IO 协程中从 assets 读取并解码，再回主线程设置
     * - 网络图片：通过 ImageLoader 加载，传入可选的缩略图 URL
     */
    private fun loadImage(imageView: ImageView, item: BffTvCustomDataItem) {
        (imageView.getTag(R.id.home_custom_image) as? Job)?.cancel()
        if (item.builtIn) {
            // 异步加载内置图片
            val url = item.image?.url ?: return
            val job = CoroutineScope(Dispatchers.IO).launch {
                try {
                    // The URL is used as an assets path. Any failure, such as a missing file, is
                    // swallowed and the image stays unchanged.
                    val ins = imageView.context?.assets?.open(url)
                    val bitmap = BitmapFactory.decodeStream(ins)
                    // The bitmap must be set on the main thread.
                    withContext(Dispatchers.Main) {
                        imageView.setImageBitmap(bitmap)
                    }
                } catch (e: Exception) {
                    // ignored
                }
            }
            // The Job is stored so that the next bind of this view can cancel it.
            imageView.setTag(R.id.home_custom_image, job)
        } else {
            val i = item.image
            ImageLoader.with(imageView.context)
                .load(i?.url ?: "")
                .thumbnail(i?.thumbnail ?: "")
                .into(imageView)
        }
    }

    fun setFocusIds(nextUpId: Int, nextDownId: Int) {
        // Unchanged ids return early, without walking the children.
        if (nextFocusUpId == nextUpId && nextFocusDownId == nextDownId) return
        nextFocusUpId = nextUpId
        nextFocusDownId = nextDownId
        // Only children currently laid out are updated here; views bound later get the ids in
        // convert.
        attachedRecyclerView?.let { rv ->
            for (i in 0 until rv.childCount) {
                applyFocusIds(rv.getChildAt(i))
            }
        }
    }

    fun applyFocusIds(itemView: View?) {
        itemView ?: return
        itemView.nextFocusUpId = nextFocusUpId
        itemView.nextFocusDownId = nextFocusDownId
    }

    /**
     * 根据每行卡片数、可用宽度和卡片间距重新计算卡片尺寸，并刷新已显示的图片。
     */
    fun updateLayoutSize(rowCount: Int, availableWidthPx: Int, itemSpacingPx: Int) {
        // Only the first item's image dimensions set the aspect ratio, so every card shares one
        // size.
        val firstItem = data.firstOrNull()
        val baseWidth = firstItem?.image?.width ?: 0
        val baseHeight = firstItem?.image?.height ?: 0

        // 计算卡片宽度：父容器宽度 = 卡片宽度的总和 + 卡片间距 + 每张卡片内容所占的内边距宽度;
        val defaultWidth = SizeUtils.dp2px(162f)
        val defaultHeight = SizeUtils.dp2px(92f)
        // The content inset is counted on both sides of each card.
        val spanChange = context.resources.getDimensionPixelSize(R.dimen.tv_poster_card_content_inset) * 2
        // Example: 4 per row, 1600 px available, 20 px spacing, spanChange 16 gives 1600 - 60 - 64
        // = 1476, and 1476 / 4 = 369 px.
        val width = if (rowCount > 0 && availableWidthPx > 0) {
            val spanWidth = availableWidthPx - itemSpacingPx * (rowCount - 1) - spanChange * rowCount
            (spanWidth.toFloat() / rowCount).roundToInt().coerceAtLeast(1)
        } else {
            defaultWidth
        }

        // 根据原始图片长宽比计算高度，无数据时使用默认值
        val height = if (rowCount > 0 && baseWidth > 0 && baseHeight > 0) {
            (width * baseHeight.toFloat() / baseWidth).roundToInt().coerceAtLeast(1)
        } else {
            defaultHeight
        }

        itemWidth = width
        itemHeight = height
        // Only on-screen cards are resized now; the rest pick up the size in convert.
        refreshImageSizes()
    }

    /**
     * 用新的 itemWidth/itemHeight 刷新 RecyclerView 中已显示图片的尺寸
     */
    private fun refreshImageSizes() {
        val rv = attachedRecyclerView ?: return
        for (i in 0 until rv.childCount) {
            val view = rv.getChildAt(i) ?: continue
            // Children whose holder is not a BaseViewHolder are skipped.
            val holder = rv.getChildViewHolder(view) as? BaseViewHolder ?: continue
            val imageView = holder.getView<ImageView>(R.id.home_custom_image)
            imageView.layoutParams.width = itemWidth
            imageView.layoutParams.height = itemHeight
            imageView.requestLayout()
        }
    }

    fun setIds(ids: List<String>) {
        this.ids = ids
    }
}
