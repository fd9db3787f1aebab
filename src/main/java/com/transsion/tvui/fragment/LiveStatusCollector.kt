package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.LiveStatus
import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class LiveStatusCollector(private val fragment: LiveDetailFragment) : FlowCollector<LiveStatus> {
    override suspend fun emit(value: LiveStatus) = onLiveStatusChanged(value)

    suspend fun onLiveStatusChanged(status: LiveStatus) {
        AppLogger.logger.log("LiveDetailFragment", "[TV_LIVE] live status: " + status, false)
        fragment.refreshStatus(status)
        // Playback is tried only when live, not locked for the user and with no play source yet;
        // tryStartPlayback runs last because of short-circuiting.
        if (status == LiveStatus.MatchIng && !fragment.isLockedForUser() && fragment.viewModel.playSource().value.isEmpty() && !fragment.tryStartPlayback()) {
            AppLogger.logger.log("LiveDetailFragment", "[TV_LIVE] live status changed to MatchIng, but no play source available", false)
        }
    }
}
