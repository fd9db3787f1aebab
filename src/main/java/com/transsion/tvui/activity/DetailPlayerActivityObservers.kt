/*
 * Starts collectors on a caller-supplied scope for a DetailPlayerActivity. Paid-preview events pin
 * playback at the limit, pause it and, when not throttled, open the pay page. Subject load results
 * are passed to the activity's callbacks.
 */
package com.transsion.tvui.activity

import android.os.SystemClock
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvui.constants.VipPayPageFrom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import resource.Resource
import vip.VipTracker

internal fun DetailPlayerActivity.observePaidPreviewEvents(scope: CoroutineScope) {
    scope.launch {
        detailViewModel.eventFlow.collect {
            // When a limit is enabled and positive, the position is forced to exactly limitMs. For
            // example, a position of 61000 with a limit of 60000 seeks back to 60000.
            val constraint = detailViewModel.progressFlow.value
            if (constraint.isEnabled && constraint.limitMs > 0L) {
                if (PlayerHolder.getPositionMs() != constraint.limitMs) {
                    PlayerHolder.seekTo(constraint.limitMs)
                }
            }
            // Read before pausing so trackPause fires only when playback was actually running.
            val wasPlaying = PlayerHolder.isPlaying()
            PlayerHolder.pause()
            if (wasPlaying) {
                getPlaybackTracker().trackPause()
            }
            // savedPositionMs holds the elapsedRealtime of the last pay-page opening. A later
            // event still pauses; after 500 ms it stops there, and at 800 ms or more it opens the
            // page again.
            val now = SystemClock.elapsedRealtime()
            // 800ms 内重复触发时忽略
            if (now - savedPositionMs < 800L) return@collect
            savedPositionMs = now
            openVipPayPage()
            VipTracker.reportPayPage(VipPayPageFrom.CONTENT_VIP_AUTO, subjectId)
        }
    }
}

internal fun DetailPlayerActivity.observeTrackingState(scope: CoroutineScope) {
    scope.launch {
        // States other than success or failure are ignored.
        detailViewModel.getSubjectState().collect { state ->
            when (state) {
                is Resource.Success -> onSubjectInfoReady(state.data)
                is Resource.Failure -> onSubjectLoadFailed()
                else -> {}
            }
        }
    }
}
