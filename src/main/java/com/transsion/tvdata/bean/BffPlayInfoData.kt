package com.transsion.tvdata.bean

import androidx.annotation.Keep

/** What can be played for one episode: streams (one per resolution) and downloadable resources. */
@Keep
data class BffPlayInfoData(
    val streams: List<BffStreamInfo>? = null,
    val resources: List<BffResourceInfo>? = null
)

/**
 * One stream. format: MP4, HLS or DASH; resolutions: "720p,1080p"; duration in seconds.
 */
@Keep
data class BffStreamInfo(
    val id: String? = null,
    val url: String? = null,
    val format: String? = null,
    val streamType: Int? = null,
    val resolutions: String? = null,
    val signCookie: String? = null,
    val duration: Long? = null,
    val playUrl: String? = null,
    val downloadUrl: String? = null,
    val sortIndex: Int? = null,
    val resolution: String? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val audioRes: String? = null,
    val subtitleRes: String? = null
)

/** A resource file of one resolution; duration in seconds. */
@Keep
data class BffResourceInfo(
    val url: String? = null,
    val resolution: String? = null,
    val duration: Long = 0,
    val resourceUrl: String? = null,
    val sortIndex: Int? = null,
    val format: String? = null,
    val fileSize: Long? = null
)

/** A caption file of a stream (SRT), in one language. */
@Keep
data class BffExtCaption(
    val captionId: String? = null,
    val language: String? = null,
    val languageCode: String? = null,
    val url: String? = null,
    /** File format of [url] ("srt", "vtt"); null when the backend leaves it out. */
    val format: String? = null
)
