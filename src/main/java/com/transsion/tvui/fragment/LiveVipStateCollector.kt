/*
 * Handles a VIP state change. It logs the change, refreshes the fragment from the current status,
 * and resumes or starts playback when the user becomes VIP.
 */
package com.transsion.tvui.fragment

import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class LiveVipStateCollector(private val fragment: LiveDetailFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = onVipStateChanged(value)

    suspend fun onVipStateChanged(isVip: Boolean) {
        AppLogger.logger.log("LiveDetailFragment", "[TV_LIVE] vip state changed, isVip=" + isVip, false)
        fragment.refreshStatus(fragment.viewModel.statusFlow().value)
        // Losing VIP only refreshes the fragment; playback is not stopped here.
        if (isVip) {
            fragment.resumeOrStartPlayback()
        }
    }
}
