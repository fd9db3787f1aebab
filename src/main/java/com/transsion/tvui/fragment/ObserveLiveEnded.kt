/*
 * Collects the view model's match-finished flow into a LiveEndedCollector, suspending until
 * collection ends.
 */
package com.transsion.tvui.fragment

internal suspend fun observeLiveEnded(fragment: LiveDetailFragment) {
    fragment.viewModel.isMatchFinished().collect(LiveEndedCollector(fragment))
}
