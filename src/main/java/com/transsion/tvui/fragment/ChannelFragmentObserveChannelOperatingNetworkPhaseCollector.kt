/*
 * Hands each emitted ChannelLoadResult straight to the fragment's applyLoadPayload, with none of
 * the activity checks the channel-state collector makes.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.ChannelLoadResult

internal class ChannelFragmentObserveChannelOperatingNetworkPhaseCollector(
    private val fragment: ChannelFragment
) : kotlinx.coroutines.flow.FlowCollector<com.transsion.tvui.viewmodel.ChannelLoadResult> {
    override suspend fun emit(payload: ChannelLoadResult) {
        fragment.applyLoadPayload(payload)
    }
}
