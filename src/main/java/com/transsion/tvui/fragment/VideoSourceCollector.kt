/*
 * Applies each new play source list to the fragment. It refreshes the line adapter, shows the
 * source switcher only for a live match with several sources, and starts playback when the
 * selected entry exists and the match is live.
 */
package com.transsion.tvui.fragment

import android.view.View
import com.transsion.tvdata.bean.BffSportVideo
import com.transsion.tvui.viewmodel.LiveStatus
import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

internal class VideoSourceCollector(private val fragment: LiveDetailFragment) : FlowCollector<List<BffSportVideo>> {

    override suspend fun emit(value: List<BffSportVideo>) {
        updateVideoList(value)
    }

    private fun updateVideoList(list: List<BffSportVideo>) {
        AppLogger.log(
            "LiveDetailFragment",
            "[TV_LIVE] play source list updated, count=${list.size}",
            false,
        )
        fragment.lineAdapter.updateLines(list, fragment.viewModel.selectedIndex().value)
        fragment.binding?.sourceSwitcher?.visibility =
            if (list.size > 1 && fragment.viewModel.statusFlow().value == LiveStatus.MatchIng) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // getOrNull returns null when the selected index is outside the list, such as index 2 of a
        // two-entry list, and then nothing starts or logs.
        val firstVideo = list.getOrNull(fragment.viewModel.selectedIndex().value)
        if (firstVideo != null && fragment.viewModel.statusFlow().value == LiveStatus.MatchIng) {
            fragment.tryStartPlayback()
        } else if (firstVideo != null) {
            AppLogger.log(
                "LiveDetailFragment",
                "[TV_LIVE] play source list arrived, but not live, defer playback",
                false,
            )
        }
    }
}
