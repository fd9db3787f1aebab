package com.transsion.tvplayer

/** How the player moves to another quality (see [TvResolutionManager.resolveQualitySwitch]). */
sealed class QualitySwitchAction {

    /** Play another stream from [seekMs]. */
    data class SwitchStream(val stream: StreamInfo, val seekMs: Long) : QualitySwitchAction()

    /** The playing stream carries the quality as a video track: select track [trackIndex]. */
    data class SwitchTrack(val resolution: String, val trackIndex: Int) : QualitySwitchAction()
}
