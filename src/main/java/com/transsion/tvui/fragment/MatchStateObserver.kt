/*
 * Feeds the detail request states to MatchStateCollector and suspends the caller while collecting.
 */
package com.transsion.tvui.fragment

internal suspend fun LiveDetailFragment.observeMatchState() {
    viewModel.detailFlow().collect(MatchStateCollector(this))
}
