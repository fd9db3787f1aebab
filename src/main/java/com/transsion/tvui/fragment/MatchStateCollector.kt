/*
 * Turns each detail request state into changes on the fragment: the loading view, the error
 * overlay, a status refresh and the start of playback. It reads and clears the fragment's
 * awaitingRetry flag, which decides whether a success starts playback or only hides the overlay.
 * It also reads the view model's current status each time it runs.
 */
package com.transsion.tvui.fragment

import android.view.View
import resource.Resource
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffSportDetailData
import com.transsion.tvui.viewmodel.LiveStatus
import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

internal class MatchStateCollector(private val fragment: LiveDetailFragment) :
    FlowCollector<Resource<BffSportDetailData>> {

    override suspend fun emit(value: Resource<BffSportDetailData>) {
        handleResult(value)
    }

    private fun handleResult(resource: Resource<BffSportDetailData>) {
        when (resource) {
            is Resource.Success -> {
                // The match may be null, and each logged field then falls back to an empty string
                // through orEmpty.
                val match = resource.data.match
                AppLogger.log(
                    "LiveDetailFragment",
                    "[TV_LIVE] request success matchId=${match?.id.orEmpty()} startTime=${match?.startTime.orEmpty()} status=${match?.status.orEmpty()} playPath=${match?.playPath.orEmpty()}",
                    false,
                )
                fragment.binding?.loadingView?.visibility = View.VISIBLE
                if (fragment.awaitingRetry) {
                    fragment.binding?.root?.let { root ->
                        root.post {
                            if (fragment.getActivityOrNull() == null) return@post
                            fragment.tryStartPlayback()
                        }
                    }
                } else {
                    fragment.hideErrorOverlay()
                }
            }

            is Resource.Loading -> {
                AppLogger.log("LiveDetailFragment", "[TV_LIVE] request start", false)
                fragment.binding?.loadingView?.visibility = View.VISIBLE
                // The overlay is hidden unless a retry is pending or the match is live, unlocked
                // and the VIP flag is false; for example, status MatchIng, unlocked and non-VIP
                // leaves any overlay showing.
                if ((fragment.viewModel.statusFlow().value != LiveStatus.MatchIng
                        || fragment.isLockedForUser()
                        || TvServiceLocator.observeVip().value)
                    && !fragment.awaitingRetry
                ) {
                    fragment.hideErrorOverlay()
                }
                fragment.refreshStatus(fragment.viewModel.statusFlow().value)
            }

            is Resource.Failure -> {
                AppLogger.logError(
                    "LiveDetailFragment",
                    "[TV_LIVE] request failed: ${resource.error}",
                    false,
                )
                // With the flag cleared, the next success hides the overlay instead of starting
                // playback.
                fragment.awaitingRetry = false
                fragment.showErrorOverlay()
            }
        }
    }
}
