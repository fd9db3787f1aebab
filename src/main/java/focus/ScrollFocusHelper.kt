package focus

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.transsion.tvui.widget.TvFocusStableNestedScrollView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * 滚动与焦点定位辅助工具，所有滚动统一居中对齐。
 */
object ScrollFocusHelper {

    /**
     * 判断焦点是否位于给定滚动容器内。
     * @param container 容器
     * @param target 目标视图
     * @return 是否为容器内的焦点
     */
    fun isFocusedWithin(container: View, target: View): Boolean {
        val focused = container.findFocus() ?: return false
        // The check is true when the focused view is the target itself or any view inside it.
        return focused == target || isDescendantOf(target, focused)
    }

    /**
     * 检查 [descendant] 是否为 [ancestor] 的任意层级子视图。
     * @param ancestor 潜在的祖先视图
     * @param descendant 待判断的子视图
     * @return 是否为子孙节点
     */
    fun isDescendantOf(ancestor: View, descendant: View?): Boolean {
        var current = descendant
        while (current != null) {
            if (current == ancestor) return true
            // The walk stops when a parent is not a View, such as the view root.
            val parent = current.parent
            current = parent as? View
        }
        return false
    }

    /**
     * 将 [descendant] 居中滚动到 [scrollView]，并在滚动幅度较小时跳过。
     * @param scrollView 平滑滚动的容器
     * @param descendant 目标视图，必须是容器子孙节点
     * @param thresholdPx 避免微调滚动的最小值
     */
    fun scrollToDescendant(
        scrollView: NestedScrollView,
        descendant: View,
        thresholdPx: Int = 6,
    ) {
        // The view must be shown and inside this scroll view; otherwise nothing scrolls.
        if (!descendant.isShown) return
        if (!isDescendantOf(scrollView, descendant)) return
        val child = scrollView.getChildAt(0) as? ViewGroup ?: return
        // The scroll is posted so that layout after the focus change is done before positions are
        // measured.
        descendant.post {
            centerInScroll(descendant, scrollView, child, thresholdPx)
        }
    }

    /**
     * 将 [child] 居中滚动到 [recyclerView]。
     * @param recyclerView 平滑滚动的列表
     * @param child 目标子项
     * @param thresholdPx 避免微调滚动的最小值
     */
    fun scrollToChild(
        recyclerView: RecyclerView,
        child: View,
        thresholdPx: Int = 6,
    ) {
        // Only direct children of the list qualify, because child.top and child.bottom are read in
        // the list's coordinates.
        if (!child.isShown || child.parent != recyclerView) return
        child.post {
            centerInRecycler(child, recyclerView, thresholdPx)
        }
    }

    /**
     * 将 [view] 居中滚动到 [scrollView] 的可视区。
     * @param view 目标视图，可为容器子孙
     * @param scrollView 承载滚动的容器
     * @param contentParent 容器的唯一子视图，用于坐标换算
     * @param thresholdPx 避免微调滚动的最小值
     */
    private fun centerInScroll(
        view: View,
        scrollView: NestedScrollView,
        contentParent: ViewGroup,
        thresholdPx: Int,
    ) {
        if (!view.isShown) return
        // By the time the post runs, focus may have moved on, so the check is done again here.
        if (!isFocusedWithin(scrollView, view)) return

        val rect = Rect()
        view.getDrawingRect(rect)
        // The rect is converted into content coordinates, which match scrollY.
        contentParent.offsetDescendantRectToMyCoords(view, rect)

        val viewportHeight = scrollView.height - scrollView.paddingTop - scrollView.paddingBottom
        if (viewportHeight <= 0) return
        val viewportCenter = scrollView.scrollY + viewportHeight / 2f
        // With scrollY 100, viewport 600 and the view at 500..700, the centre is 400 and delta is
        // 200, so the target scrollY is 300 before clamping.
        val deltaToCenter = (rect.top + rect.bottom) / 2f - viewportCenter
        val maxScroll = getMaxScrollY(scrollView)
        // The target is clamped to 0..maxScroll, so at the edges the view may not be centred.
        val targetScrollY = (scrollView.scrollY + deltaToCenter.roundToInt()).coerceIn(
            0,
            maxScroll,
        )
        val scrollByY = targetScrollY - scrollView.scrollY
        // Moves smaller than the threshold are skipped, to avoid jitter.
        if (abs(scrollByY) < thresholdPx) return

        if (scrollView is TvFocusStableNestedScrollView) {
            // 该容器直接跳转滚动，不做平滑动画
            scrollView.scrollBy(0, scrollByY)
        } else {
            scrollView.smoothScrollBy(0, scrollByY)
        }
    }

    /**
     * 将 [child] 居中滚动到 [recyclerView] 的可视区。
     * @param child 目标子项
     * @param recyclerView 承载滚动的列表
     * @param thresholdPx 避免微调滚动的最小值
     */
    private fun centerInRecycler(
        child: View,
        recyclerView: RecyclerView,
        thresholdPx: Int,
    ) {
        if (!child.isShown) return
        if (!isFocusedWithin(recyclerView, child)) return

        val paddingTop = recyclerView.paddingTop
        val viewportHeight = recyclerView.height - recyclerView.paddingBottom - paddingTop
        if (viewportHeight <= 0) return
        val viewportCenterY = paddingTop + viewportHeight / 2f
        val childCenterY = (child.top + child.bottom) / 2f
        // dy is relative to the list's current position, so positive values scroll the content up.
        val dy = (childCenterY - viewportCenterY).roundToInt()
        if (abs(dy) < thresholdPx) return
        recyclerView.smoothScrollBy(0, dy)
    }

    /**
     * 返回容器允许的最大滚动范围。
     * @param view 滚动容器
     * @return 最大可滚动像素
     */
    private fun getMaxScrollY(view: NestedScrollView): Int {
        val range = view.computeVerticalScrollRange()
        val extent = view.computeVerticalScrollExtent()
        // This is never negative when the content is shorter than the viewport.
        return max(0, range - extent)
    }
}
