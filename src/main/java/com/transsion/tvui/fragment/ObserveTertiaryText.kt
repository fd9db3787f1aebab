/*
 * Collects timeText into a TertiaryTextCollector, suspending until the flow completes or is
 * cancelled.
 */
package com.transsion.tvui.fragment

internal suspend fun observeTertiaryText(fragment: LiveDetailFragment) {
    fragment.viewModel.timeText().collect(TertiaryTextCollector(fragment))
}
