/*
 * Collects the match title text into the title text view and suspends the caller while collecting.
 */
package com.transsion.tvui.fragment

internal suspend fun LiveDetailFragment.observeTitleText() {
    viewModel.matchTitleText().collect(TitleTextCollector(this))
}
