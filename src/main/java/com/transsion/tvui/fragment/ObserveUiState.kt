/*
 * Collects playback requests and hands each one to the fragment's play-request handler.
 */
package com.transsion.tvui.fragment

internal suspend fun ShortTvDetailFragment.observeUiState() {
    viewModel.playbackRequests.collect(ShortTvUiStateCollector(this))
}
