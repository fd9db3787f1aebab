package com.transsion.tvui.viewmodel

/**
 * One card of My List. [id] is subjectId_se_ep and finds the record to delete; [rank] is the
 * subject key; [bgUrl] and [posterUrl] are the record's cover and thumbnail.
 */
data class CollectionItem(
    val id: String,
    val rank: String,
    val type: Int,
    val title: String,
    val bgUrl: String,
    val posterUrl: String
)

/** My List filter tabs; like [HistoryFilter], 0 matches every subject type. */
enum class CollectionFilter(val subjectType: Int) {
    ALL(0),
    MOVIE(1),
    TV_SHOW(2),
    SHORT_TV(7),
    KIDS(5)
}
