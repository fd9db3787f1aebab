/*
 * Logs the size of each new play-source list, then replays the current line if the status is
 * MatchIng.
 */
package com.transsion.tvui.fragment

import com.transsion.tvdata.bean.BffSportVideo
import com.transsion.tvui.viewmodel.LiveStatus
import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class PlaybackSourceCollector(private val fragment: LiveFullScreenFragment) : FlowCollector<List<BffSportVideo>> {
    override suspend fun emit(value: List<BffSportVideo>) {
        AppLogger.logger.logInfo("LiveFullScreenFragment", "[TV_LIVE] play source list updated, count=${value.size}",
                false)
        // The status is read at emission time, so a list that arrives before MatchIng is only
        // logged.
        if (fragment.vm.statusFlow().value == LiveStatus.MatchIng) {
            fragment.playCurrentLine()
        }
    }
}
