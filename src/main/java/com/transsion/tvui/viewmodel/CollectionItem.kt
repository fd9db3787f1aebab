package com.transsion.tvui.viewmodel

/**
 * One card of My List. [id] is subjectId_se_ep and finds the record to delete; [subjectKey] names
 * the subject that the detail page opens; [bgUrl] and [posterUrl] are the record's cover and thumbnail.
 */
data class CollectionItem(
    val id: String,
    val subjectKey: String,
    val type: Int,
    val title: String,
    val bgUrl: String,
    val posterUrl: String
)

/** My List has the history's filter tabs. */
typealias CollectionFilter = HistoryFilter
