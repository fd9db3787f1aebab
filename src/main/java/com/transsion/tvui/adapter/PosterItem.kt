/*
 * Immutable card data whose accessor functions return single properties unchanged; cards are
 * identified by key, not subjectId. The badge test reads only vip, so corner reaches the view only
 * through badgeText(). thumbnail serves as both the cover fallback and coverKey().
 */
package com.transsion.tvui.adapter

/**
 * One poster card of a grid or shelf row: [key] tells cards apart (also two cards of one title),
 * [placeholder] marks a card that holds the place of a title still loading.
 */
data class PosterItem(
    val key: String,
    val subjectId: String,
    val title: String,
    val cover: String,
    val thumbnail: String,
    val subjectType: Int,
    val opId: String = "",
    val opTitle: String = "",
    val corner: String = "",
    val vip: Boolean = false,
    val placeholder: Boolean = false,
) {
    fun id(): String = key
    fun title(): String = title
    fun isPlaceholder(): Boolean = placeholder

    /** A VIP title shows the member badge (the badge view shows [badgeText] otherwise, when there is one). */
    fun hasBadge(): Boolean = vip
    fun badgeText(): String = corner
    fun coverUrl(): String = cover

    /** The small picture, shown while the cover loads or when it fails. */
    fun coverFallback(): String = thumbnail
    fun coverKey(): String = thumbnail
}

/** The home rows' name for [PosterItem]. */
typealias HomeShelfItem = PosterItem
