/*
 * One history row ready for display, with progress as a 0–100 percent.
 */
package com.transsion.tvui.viewmodel

data class HistoryItem(
    val key: String,
    val subjectKey: String,
    val subjectType: Int,
    val title: String,
    val coverUrl: String,
    val thumbnail: String,
    val progressPercent: Int
)
