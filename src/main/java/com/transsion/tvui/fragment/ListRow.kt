/*
 * A closed set of five focus targets. The two banner targets carry no data, and the three row
 * kinds carry a row index and an item position, so a when over ListRow must cover all five.
 */
package com.transsion.tvui.fragment

/** Where focus goes back to when the page returns from a title it opened: the banner, or an item of a row. */
sealed class ListRow {
    object BannerThumbnailRow : ListRow()
    object BannerListRow : ListRow()
    data class ShelfRow(val rowIndex: Int, val position: Int) : ListRow()
    data class FilterRow(val rowIndex: Int, val position: Int) : ListRow()
    data class CustomRow(val rowIndex: Int, val position: Int) : ListRow()
}
