package com.transsion.tvplayer

import com.transsion.tvdata.bean.BffExtCaption

/**
 * Subtitle state of the player: the captions of the stream and which are shown. In bilingual mode
 * the secondary caption is shown above the primary one.
 *
 * @param offsetMs shift added to the playback position when a cue is looked up
 */
data class CaptionInfo(
    val captions: List<BffExtCaption> = emptyList(),
    val primaryCaption: BffExtCaption? = null,
    val secondaryCaption: BffExtCaption? = null,
    val isBilingual: Boolean = false,
    val isSubtitleEnabled: Boolean = false,
    val offsetMs: Long = 0L
)
