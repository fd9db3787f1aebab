/*
 * Suspends while collecting viewModel.loadResult, passing each result to applyLoadPayload.
 */
package com.transsion.tvui.fragment

internal suspend fun ChannelFragment.observeChannelOperatingNetworkPhase() {
    viewModel.loadResult.collect(
        ChannelFragmentObserveChannelOperatingNetworkPhaseCollector(this)
    )
}
