/*
 * Forwards every playback request unchanged to the fragment's handlePlayRequest.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class ShortTvUiStateCollector(
    private val fragment: ShortTvDetailFragment,
) : FlowCollector<ShortTvDetailViewModel.PlaybackRequest> {

    override suspend fun emit(value: ShortTvDetailViewModel.PlaybackRequest) {
        fragment.handlePlayRequest(value)
    }
}
