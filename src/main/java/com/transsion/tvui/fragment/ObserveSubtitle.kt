/*
 * Suspends while passing each score text value to LiveSubtitleCollector.
 */
package com.transsion.tvui.fragment

internal suspend fun observeSubtitle(fragment: LiveDetailFragment) {
    fragment.viewModel.scoreText().collect(LiveSubtitleCollector(fragment))
}
