/*
 * Suspends while passing each live status value to LiveStatusCollector.
 */
package com.transsion.tvui.fragment

internal suspend fun observeLiveStatus(fragment: LiveDetailFragment) {
    fragment.viewModel.statusFlow().collect(LiveStatusCollector(fragment))
}
