/*
 * Collects the status flow, passing each value to LiveFullScreenStatusCollector.
 */
package com.transsion.tvui.fragment

suspend fun LiveFullScreenFragment.observeLiveStatus() {
    vm.statusFlow().collect(LiveFullScreenStatusCollector(this))
}
