/*
 * Collects the match-detail flow, passing each state to MatchDetailCollector.
 */
package com.transsion.tvui.fragment

suspend fun LiveFullScreenFragment.observeMatchDetailState() {
    vm.detailFlow().collect(MatchDetailCollector(this))
}
