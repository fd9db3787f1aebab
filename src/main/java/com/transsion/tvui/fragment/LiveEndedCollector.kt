/*
 * Reacts to a Boolean flow. A true value is logged as the live ending, and every value re-renders
 * the fragment from the view model's current status.
 */
package com.transsion.tvui.fragment

import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class LiveEndedCollector(private val fragment: LiveDetailFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = onLiveEnded(value)

    suspend fun onLiveEnded(isEnded: Boolean) {
        if (isEnded) {
            AppLogger.logger.log("LiveDetailFragment", "[TV_LIVE] live ended", false)
        }
        // This runs for false too, so every emission refreshes the fragment.
        fragment.refreshStatus(fragment.viewModel.statusFlow().value)
    }
}
