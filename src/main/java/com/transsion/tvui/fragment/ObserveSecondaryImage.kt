/*
 * Collects team2AvatarUrl into a SecondaryImageCollector, suspending until the flow completes or
 * is cancelled.
 */
package com.transsion.tvui.fragment

internal suspend fun observeSecondaryImage(fragment: LiveDetailFragment) {
    fragment.viewModel.team2AvatarUrl().collect(SecondaryImageCollector(fragment))
}
