/*
 * Re-renders the episode adapter with each new list, taking the current episode's id from the view
 * model's snapshot or an empty id if it is null.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class ShortTvEpisodeListCollector(
    private val fragment: ShortTvDetailFragment,
) : FlowCollector<List<ShortTvDetailViewModel.EpisodeUiModel>> {

    override suspend fun emit(value: List<ShortTvDetailViewModel.EpisodeUiModel>) {
        fragment.episodeAdapter?.updateEpisodes(value, fragment.viewModel.currentEpisode.value?.miniId ?: "")
    }
}
