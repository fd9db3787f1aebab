/*
 * Handles a newly selected line index. The line adapter's selection is always updated first.
 * Playback is tried only when the view model's current status is MatchIng.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.LiveStatus
import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class LiveLineSelectCollector(private val fragment: LiveDetailFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = onLineSelected(value)

    suspend fun onLineSelected(index: Int) {
        fragment.lineAdapter.selectLine(index)
        // The status is read from the flow's current value at the moment the index arrives.
        if (fragment.viewModel.statusFlow().value != LiveStatus.MatchIng) {
            AppLogger.logger.log("LiveDetailFragment", "[TV_LIVE] line selected index=" + index + ", but not live, skip playback", false)
        } else {
            fragment.tryStartPlayback()
        }
    }
}
