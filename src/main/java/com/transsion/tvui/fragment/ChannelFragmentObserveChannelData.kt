/*
 * Suspends while collecting viewModel.state, handing each ChannelState to its collector.
 */
package com.transsion.tvui.fragment

internal suspend fun ChannelFragment.observeChannelData() {
    viewModel.state.collect(
        ChannelFragmentObserveChannelDataCollector(this)
    )
}
