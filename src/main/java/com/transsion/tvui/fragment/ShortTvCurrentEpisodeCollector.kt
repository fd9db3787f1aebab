/*
 * Whenever the current episode changes, this re-renders the episode adapter with the latest list
 * from episodesState and then refreshes the fullscreen button.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class ShortTvCurrentEpisodeCollector(
    private val fragment: ShortTvDetailFragment,
) : FlowCollector<ShortTvDetailViewModel.EpisodeUiModel?> {

    override suspend fun emit(value: ShortTvDetailViewModel.EpisodeUiModel?) {
        // The list comes from the episodesState snapshot because this flow carries only the
        // episode, and a null episode passes an empty id.
        fragment.episodeAdapter?.updateEpisodes(fragment.viewModel.episodesState.value, value?.miniId ?: "")
        fragment.updateFullscreenButton()
    }
}
