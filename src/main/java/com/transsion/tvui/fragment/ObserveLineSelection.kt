/*
 * Suspends while passing each selected line index to LiveLineSelectCollector.
 */
package com.transsion.tvui.fragment

internal suspend fun observeLineSelection(fragment: LiveDetailFragment) {
    fragment.viewModel.selectedIndex().collect(LiveLineSelectCollector(fragment))
}
