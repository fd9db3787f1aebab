package com.transsion.tvplayer

/**
 * One choice of the settings panel (a quality, speed, aspect ratio or audio language).
 *
 * @param value what the choice means to the player: a resolution ("1080"), a speed ("1.25"), an
 * aspect mode ("fit") or a dub's subject id
 * @param isPremium a member-only quality; the panel blocks it for non-VIP users
 */
data class SettingOption(
    val label: String,
    val value: String,
    val isSelected: Boolean = false,
    val isPremium: Boolean = false
)
