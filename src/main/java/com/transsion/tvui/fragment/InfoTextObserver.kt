/*
 * Collects the start date text into the info text view and suspends the caller while collecting.
 */
package com.transsion.tvui.fragment

internal suspend fun LiveDetailFragment.observeInfoText() {
    viewModel.startDateText().collect(InfoTextCollector(this))
}
