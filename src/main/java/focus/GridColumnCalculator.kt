/*
 * Works out how many fixed-width cards with gaps fit across a RecyclerView's inner width, clamped
 * to 6..10.
 */
package focus

import android.util.DisplayMetrics

object GridColumnCalculator {
    /**
     * 按卡片宽度与间距计算网格列数，结果限定在 6..10；宽度未知时返回 6。
     */
    @JvmStatic
    fun computeColumnCount(
        metrics: DisplayMetrics,
        recyclerInnerWidthPx: Int,
        cardWidthDp: Float,
        horizontalGapDp: Float,
    ): Int {
        if (recyclerInnerWidthPx <= 0) return 6

        val density = metrics.density
        val cardWidthPx = (cardWidthDp * density).toInt().coerceAtLeast(1)
        val horizontalGapPx = (horizontalGapDp * density).toInt().coerceAtLeast(0)

        // Adding one gap to the width accounts for n cards having n-1 gaps. For example, width
        // 1900 px, card 150 dp at density 2 (300 px) and gap 10 px give 1910 / 310 = 6.
        val rawColumns = (recyclerInnerWidthPx + horizontalGapPx) / (cardWidthPx + horizontalGapPx)
        return rawColumns.coerceIn(6, 10)
    }
}
