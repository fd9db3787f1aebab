/*
 * Collects the penalty text into the score text view and suspends the caller while collecting.
 */
package com.transsion.tvui.fragment

internal suspend fun LiveDetailFragment.observeScoreText() {
    viewModel.penaltyText().collect(ScoreTextCollector(this))
}
