/*
 * Handles the match-finished flag; only a true value acts, and false values are ignored.
 */
package com.transsion.tvui.fragment

import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class LiveFinishedCollector(private val fragment: LiveFullScreenFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            AppLogger.logger.logInfo("LiveFullScreenFragment", "[TV_LIVE] live ended", false)
            // Cleared so that a later match-detail success shows the playback overlay instead of
            // replaying the current line.
            fragment.isRetryPending = false
            fragment.playerOverlayController.showLiveFinishedOverlay()
        }
    }
}
