/*
 * Routes locked-episode events to ShortTvLockedEpisodeCollector while the calling coroutine
 * collects.
 */
package com.transsion.tvui.fragment

internal suspend fun ShortTvDetailFragment.observeLockedEpisode() {
    viewModel.lockedEpisodes.collect(ShortTvLockedEpisodeCollector(this))
}
