/*
 * Handles a preview-expired signal. It pauses the shared player and refreshes the fragment from
 * the current status, but only for a true value, a non-VIP user and a visible fragment.
 */
package com.transsion.tvui.fragment

import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvplayer.PlayerHolder
import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class LivePreviewExpiryCollector(private val fragment: LiveDetailFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = onPreviewExpired(value)

    suspend fun onPreviewExpired(expired: Boolean) {
        // A false value, a VIP user or a hidden fragment ends handling here, with no log, pause or
        // refresh.
        if (!expired || TvServiceLocator.isVip() || fragment.isHidden) {
            return
        }
        AppLogger.logger.log("LiveDetailFragment", "[TV_LIVE] preview expired", false)
        PlayerHolder.pause()
        fragment.refreshStatus(fragment.viewModel.statusFlow().value)
    }
}
