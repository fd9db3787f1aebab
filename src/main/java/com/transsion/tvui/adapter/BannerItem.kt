package com.transsion.tvui.adapter

/**
 * One banner card of a Home or channel page: the title it opens, its pictures (cover, thumbnail, the big hero
 * picture), the facts shown under the title, its badge and the operating row it came from.
 */
data class BannerItem(
    val key: String,
    val subjectId: String,
    val title: String,
    val cover: String,
    val thumbnail: String,
    val hero: String,
    val year: String,
    val genre: String,
    val subjectType: Int,
    val rating: String,
    val corner: String,
    val vip: Boolean,
    val opId: String,
    val opTitle: String,
)
