package com.transsion.tvplayer

/**
 * One playable stream of an episode (or a live line).
 *
 * @param streamId key of the stream (one per URL and resolution)
 * @param signCookie cookie the stream's host wants with each request; empty for none
 * @param resolution frame height as text ("720"), empty when unknown
 * @param isVip the title is VIP content
 */
data class StreamInfo(
    val streamId: String,
    val url: String,
    val format: StreamFormat,
    val signCookie: String = "",
    val resolution: String = "",
    val durationMs: Long = 0L,
    val isVip: Boolean = false
)
