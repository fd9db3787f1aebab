/*
 * Suspends while collecting the view model's current-episode flow into a collector bound to this
 * fragment.
 */
package com.transsion.tvui.fragment

internal suspend fun ShortTvDetailFragment.observeCurrentEpisode() {
    viewModel.currentEpisode.collect(ShortTvCurrentEpisodeCollector(this))
}
