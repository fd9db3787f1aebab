/*
 * Collects the view model's collection state so the fragment's collection button follows it.
 */
package com.transsion.tvui.fragment

internal suspend fun ShortTvDetailFragment.observePlayerEvent() {
    viewModel.collectionState.collect(ShortTvPlayerEventCollector(this))
}
