/*
 * Immutable card data. Each accessor returns its property unchanged: id() gives key as the card's
 * identity, and isRegular() tells the closing history card apart.
 */
package com.transsion.tvui.adapter

/**
 * A card of the Home continue-watching row: a watched title with its progress (percent), or the closing "All
 * history" card ([regular]) that opens the history page.
 */
data class HistoryItem(
    val key: String,
    val subjectId: String,
    val subjectType: Int,
    val title: String,
    val coverUrl: String,
    val thumbnailUrl: String,
    val progress: Int,
    val regular: Boolean = false,
) {
    fun id(): String = key
    fun isRegular(): Boolean = regular
    fun title(): String = title
    fun progress(): Int = progress
    fun coverUrl(): String = coverUrl
    fun thumbnailUrl(): String = thumbnailUrl
}
