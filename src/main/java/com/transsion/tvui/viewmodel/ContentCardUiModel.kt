/*
 * Holds one content card's display data: ids, image URLs, subject type, VIP flag, corner label and
 * a placeholder flag.
 */
package com.transsion.tvui.viewmodel

data class ContentCardUiModel(
        val subjectId: String,
        val title: String,
        val coverUrl: String,
        val thumbnailUrl: String,
        val subjectType: Int,
        val isVip: Boolean = false,
        val corner: String = "",
        val isPlaceholder: Boolean = false
)
