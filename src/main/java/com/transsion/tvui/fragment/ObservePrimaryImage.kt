/*
 * Collects team1AvatarUrl into a PrimaryImageCollector, suspending until the flow completes or is
 * cancelled.
 */
package com.transsion.tvui.fragment

internal suspend fun observePrimaryImage(fragment: LiveDetailFragment) {
    fragment.viewModel.team1AvatarUrl().collect(PrimaryImageCollector(fragment))
}
