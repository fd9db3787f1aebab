/*
 * Tells whether a view inside a NestedScrollView overlaps the scroll view's current viewport, and
 * which vertical slice of it does. computeRectInScroll does the shared work by filling a
 * caller-supplied Rect with the target's bounds in the scroll view's content coordinates. The
 * other two methods call it first and then compare those bounds with the window from scrollY to
 * scrollY plus height. The caller's Rect and IntArray are overwritten, so they can be reused
 * across calls.
 */
package focus

import android.graphics.Rect
import android.view.View
import androidx.core.widget.NestedScrollView
import kotlin.math.max
import kotlin.math.min

/**
 * 滚动容器可见性判定工具，统一“最小可视判定”规则。
 */
object ScrollVisibility {

    /**
     * 计算 [targetView] 相对 [scrollView] 的位置信息；任一视图不可见或未 layout 时返回 false。
     */
    fun computeRectInScroll(
        scrollView: NestedScrollView,
        targetView: View,
        outRectInScroll: Rect,
    ): Boolean {
        // isShown already checks the ancestors; the visibility check repeats the view's own flag.
        if (!targetView.isShown || targetView.visibility != View.VISIBLE) return false
        if (!scrollView.isShown || scrollView.visibility != View.VISIBLE) return false
        if (targetView.width <= 0 || targetView.height <= 0 || scrollView.height <= 0) return false

        // The rect starts in the target's own coordinates and is offset into the scroll view's
        // content coordinates, which is why later checks compare against scrollY.
        outRectInScroll.set(0, 0, targetView.width, targetView.height)
        return try {
            scrollView.offsetDescendantRectToMyCoords(targetView, outRectInScroll)
            true
        } catch (e: IllegalArgumentException) {
            // targetView 未挂载到 scrollView 体系内，视为不可见
            false
        }
    }

    /**
     * 最小可视判定：[targetView] 与 scrollView 视口（由 scrollY/height 推导）存在交集即视为“可见”。
     */
    fun isVisibleInScroll(
        scrollView: NestedScrollView,
        targetView: View,
        targetRectInScroll: Rect,
    ): Boolean {
        if (!computeRectInScroll(scrollView, targetView, targetRectInScroll)) return false
        val viewportTop = scrollView.scrollY
        // The viewport uses the full height; padding is not subtracted.
        val viewportBottom = scrollView.scrollY + scrollView.height
        // The comparisons are strict, so an edge that only touches does not count. A target whose
        // top is 500, with scrollY 0 and height 500, is not visible.
        return targetRectInScroll.bottom > viewportTop && targetRectInScroll.top < viewportBottom
    }

    /**
     * 获取 [targetView] 与 scrollView 视口交集的局部纵向范围（相对 targetView 顶部 0）。
     * 返回 true 时 [outVisibleTopBottom] 为 [top, bottom]（包含 top，不含 bottom）。
     */
    fun getVisibleTopBottom(
        scrollView: NestedScrollView,
        targetView: View,
        targetRectInScroll: Rect,
        outVisibleTopBottom: IntArray,
    ): Boolean {
        if (outVisibleTopBottom.size < 2) return false
        if (!computeRectInScroll(scrollView, targetView, targetRectInScroll)) return false

        val viewportTop = scrollView.scrollY
        val viewportBottom = scrollView.scrollY + scrollView.height
        val intersectTop = max(targetRectInScroll.top, viewportTop)
        val intersectBottom = min(targetRectInScroll.bottom, viewportBottom)
        // Example: target 400..700 with viewport 300..800 intersects at 400..700 and yields [0,
        // 300]; target 200..500 yields [100, 300].
        if (intersectBottom <= intersectTop) return false

        // 目标内部的局部坐标：[0..height]
        outVisibleTopBottom[0] = (intersectTop - targetRectInScroll.top).coerceIn(0, targetView.height)
        outVisibleTopBottom[1] = (intersectBottom - targetRectInScroll.top).coerceIn(0, targetView.height)
        return outVisibleTopBottom[1] > outVisibleTopBottom[0]
    }
}
