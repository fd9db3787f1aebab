package com.transsion.tvplayer

/**
 * The subtitle choice to restore when captions arrive for the subject being played (see
 * [SubtitleRuntime.setCaptions]).
 *
 * @param selectId caption id chosen before
 * @param resolution language code of the caption chosen before (the detail view model fills it with
 * the subtitle language code)
 */
data class PlayerParams(
    val selectId: String? = null,
    val resolution: String? = null
)
