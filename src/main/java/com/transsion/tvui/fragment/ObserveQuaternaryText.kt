/*
 * Collects matchRoundText into a QuaternaryTextCollector, suspending until the flow completes or
 * is cancelled.
 */
package com.transsion.tvui.fragment

internal suspend fun observeQuaternaryText(fragment: LiveDetailFragment) {
    fragment.viewModel.matchRoundText().collect(QuaternaryTextCollector(fragment))
}
