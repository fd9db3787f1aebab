/*
 * Gives each grid item left and right offsets by column so that the columns share the spacing
 * evenly, and adds top or bottom spacing by row.
 */
package focus

import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

/**
 * 多列网格的间距装饰，支持均匀分列间距计算。
 * @param spanCount 列数
 * @param spacing 基础间距（像素）
 * @param includeEdge 是否将边缘也纳入间距计算
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean = false
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: android.view.View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // The column comes from adapter position modulo spanCount, so each item is treated as
        // filling exactly one column.
        val column = position % spanCount

        if (includeEdge) {
            // 包含边缘的均匀间距算法
            outRect.left = spacing - column * spacing / spanCount
            // With edges, spacing 30 and spanCount 3 give left/right offsets of 30/10, 20/20 and
            // 10/30 for columns 0, 1 and 2. Each item gets 40 in total and neighbours are 30
            // apart.
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) { // 仅第一行顶部增加上边距
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            // 不包含边缘的均匀间距算法
            outRect.left = column * spacing / spanCount
            // Without edges, spacing 30 and spanCount 3 give left/right offsets of 0/20, 10/10 and
            // 20/0. The outer edges get nothing and neighbours are still 30 apart.
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) { // 除首行外的行增加上间距
                outRect.top = spacing
            }
        }
    }
}
