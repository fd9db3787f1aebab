/*
 * Reacts to each match-detail request state in two passes. The first pass logs Loading, Success or
 * Failure. The second pass chooses between an overlay and a replay. Failure cancels any pending
 * retry before the second pass, so a failed request always ends on the error overlay.
 */
package com.transsion.tvui.fragment

import resource.Resource
import com.transsion.tvdata.bean.BffSportDetailData
import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class MatchDetailCollector(private val fragment: LiveFullScreenFragment) : FlowCollector<Resource<BffSportDetailData>> {
    override suspend fun emit(value: Resource<BffSportDetailData>) {
        when (value) {
            is Resource.Loading -> {
                AppLogger.logger.logInfo("LiveFullScreenFragment", "[TV_LIVE] request start", false)
            }
            is Resource.Success -> {
                // The match may be null, and each logged field then falls back to an empty string.
                val match = value.data.match
                AppLogger.logger.logInfo("LiveFullScreenFragment", "[TV_LIVE] request success " +
                        "matchId=${match?.id ?: ""} " +
                        "startTime=${match?.startTime ?: ""} " +
                        "status=${match?.status ?: ""} " +
                        "playPath=${match?.playPath ?: ""}", false)
            }
            is Resource.Failure -> {
                AppLogger.logger.logError("LiveFullScreenFragment", "[TV_LIVE] request failed: " +
                        value.message, false)
                // Cleared here so that a failed request abandons any pending retry.
                fragment.isRetryPending = false
            }
        }

        if (value is Resource.Loading || value is Resource.Success) {
            // With no pending retry, Loading and Success both show the playback overlay. With a
            // retry pending, Loading does nothing and only Success replays the current line.
            if (!fragment.isRetryPending) {
                fragment.playerOverlayController.showPlaybackOverlay()
            } else if (value is Resource.Success) {
                // 等待重试时, 视图就绪后再播放当前线路
                fragment.binding?.root?.post {
                    if (fragment.player != null) {
                        fragment.playCurrentLine()
                    }
                }
            }
        } else if (value is Resource.Failure) {
            fragment.playerOverlayController.showErrorOverlay()
        }
    }
}
