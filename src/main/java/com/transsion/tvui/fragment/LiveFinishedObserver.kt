/*
 * Collects the match-finished flow, passing each value to LiveFinishedCollector.
 */
package com.transsion.tvui.fragment

suspend fun LiveFullScreenFragment.observeLiveFinished() {
    vm.isMatchFinished().collect(LiveFinishedCollector(this))
}
