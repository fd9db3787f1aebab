package com.transsion.tvui.viewmodel

/** A titled poster of a list page; coverExtra is the small picture shown while the cover loads. */
data class PosterItem(
    val id: String,
    val title: String,
    val coverUrl: String,
    val coverExtra: String,
)
