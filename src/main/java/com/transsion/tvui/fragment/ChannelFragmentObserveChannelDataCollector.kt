/*
 * Handles each ChannelState: it stops when getRequiredActivity gives null, logs the loading,
 * error, visibility and resumed flags, then skips rendering if the activity is finishing, so the
 * log is written even for a finishing activity.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.ChannelState
import logging.AppLogger

internal class ChannelFragmentObserveChannelDataCollector(
    private val fragment: ChannelFragment
) : kotlinx.coroutines.flow.FlowCollector<com.transsion.tvui.viewmodel.ChannelState> {
    override suspend fun emit(state: ChannelState) {
        val activity = fragment.getRequiredActivity() ?: return
        AppLogger.w(
            "ChannelFragment",
            "[TV_TAB] observeChannelData.collect: isOperatingLoading=${state.isOperatingLoading}, isOperatingNetworkError=${state.isOperatingError}, isVisible=${fragment.isVisible}, isResumed=${fragment.isResumed}"
        )
        if (activity.isFinishing) return
        fragment.renderChannelState(state)
    }
}
