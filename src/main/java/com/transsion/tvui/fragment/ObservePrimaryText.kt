/*
 * Collects team1NameText into a PrimaryTextCollector, suspending until the flow completes or is
 * cancelled.
 */
package com.transsion.tvui.fragment

internal suspend fun observePrimaryText(fragment: LiveDetailFragment) {
    fragment.viewModel.team1NameText().collect(PrimaryTextCollector(fragment))
}
