/*
 * Reacts to VIP status updates: true shows the normal playing overlay and resumes playback, while
 * false puts the preview overlay back.
 */
package com.transsion.tvui.fragment

import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

internal class VipStateCollector(
    private val fragment: LiveFullScreenFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            AppLogger.log("LiveFullScreenFragment", "[TV_LIVE] vip state changed, clear fullscreen preview UI", false)
            LiveFullScreenFragment.showPlayingOverlayFor(fragment)
            // Both the instance-based and the static resume helpers run, in this order, after the
            // playing overlay is shown.
            LiveFullScreenFragment.resumePlaybackFor(fragment)
            LiveFullScreenFragment.resumePlaybackStatic(fragment)
        } else {
            LiveFullScreenFragment.setupPreviewOverlayFor(fragment)
        }
    }
}
