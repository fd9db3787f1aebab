/*
 * Feeds the play source lists to VideoSourceCollector and suspends the caller while collecting.
 */
package com.transsion.tvui.fragment

internal suspend fun LiveDetailFragment.observeVideoSources() {
    viewModel.playSource().collect(VideoSourceCollector(this))
}
