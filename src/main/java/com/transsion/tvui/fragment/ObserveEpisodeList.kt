/*
 * Feeds each emitted episode list to ShortTvEpisodeListCollector for this fragment.
 */
package com.transsion.tvui.fragment

internal suspend fun ShortTvDetailFragment.observeEpisodeList() {
    viewModel.episodesState.collect(ShortTvEpisodeListCollector(this))
}
