package com.transsion.tvui.fragment

/**
 * Suspends until cancelled; each emission goes through MatchDetailCollector.
 */
suspend fun LiveFullScreenFragment.observeMatchDetailState() {
    vm.matchDetail.collect(MatchDetailCollector(this))
}
