/*
 * Collects the countdown text into a collector that discards every value.
 */
package com.transsion.tvui.fragment

internal suspend fun LiveDetailFragment.observeNoOpText() {
    viewModel.countdownText().collect(NoOpTextCollector)
}
