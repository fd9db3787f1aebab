/*
 * Reacts to each live status it is given: it decides whether the match counts as live for this
 * page, ends a pending retry wait when it does not, and otherwise asks the fragment to play the
 * chosen line.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.LiveStatus
import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class LiveFullScreenStatusCollector(private val fragment: LiveFullScreenFragment) : FlowCollector<LiveStatus> {
    override suspend fun emit(value: LiveStatus) {
        AppLogger.logger.logInfo("LiveFullScreenFragment", "[TV_LIVE] live status: $value", false)
        // Live means MatchIng with neither the preview-expired overlay shown nor the live-finished
        // flag set.
        val isLive = value == LiveStatus.MatchIng && !fragment.isPreviewExpiredOverlayVisible &&
                !fragment.vm.isMatchFinished().value
        // 直播流程发生变化时, 取消正在等待的重试首帧
        if (!isLive && fragment.isRetryPending) {
            AppLogger.logger.logInfo("LiveFullScreenFragment", "[TV_LIVE] cancel retry first frame waiting, " +
                    "isLive=$isLive", false)
            // Cleared so a later Success in MatchDetailCollector shows the playback overlay
            // instead of replaying the line.
            fragment.isRetryPending = false
        }
        // playCurrentLine checks canPlay again and keeps a healthy stream that is already loaded,
        // so the same status arriving twice does not restart playback.
        if (isLive) {
            // A false return means no source to play; only logged, no overlay change.
            if (!fragment.playCurrentLine()) {
                AppLogger.logger.logInfo("LiveFullScreenFragment", "[TV_LIVE] live status changed to " +
                        "MatchIng, but no play source available", false)
            }
        }
    }
}
