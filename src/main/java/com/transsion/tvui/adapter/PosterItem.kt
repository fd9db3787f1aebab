package com.transsion.tvui.adapter

/** One poster card of a row: the title it opens, its cover, badge and the operating row it came from. */
data class PosterItem(
    val key: String,
    val subjectId: String,
    val title: String,
    val cover: String,
    val thumbnail: String,
    val subjectType: Int,
    val opId: String,
    val opTitle: String,
    val corner: String,
    val vip: Boolean,
    val placeholder: Boolean = false,
) {
    fun id(): String = key
    fun isPlaceholder(): Boolean = placeholder
    fun title(): String = title
    fun hasBadge(): Boolean = vip
    fun badgeText(): String = corner
    fun coverUrl(): String = cover
    fun coverKey(): String = thumbnail
}

/** The home rows' name for [PosterItem]. */
typealias HomeShelfItem = PosterItem
