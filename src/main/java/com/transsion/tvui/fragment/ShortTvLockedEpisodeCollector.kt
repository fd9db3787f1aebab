/*
 * Logs each locked-episode event, then pauses playback and opens the VIP page with the activity's
 * subject id, but only when the fragment's live activity is a DetailPlayerActivity.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.activity.DetailPlayerActivity
import com.transsion.tvui.constants.VipPayPageFrom
import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import kotlinx.coroutines.flow.FlowCollector
import logging.AppLogger
import vip.VipTracker

internal class ShortTvLockedEpisodeCollector(
    private val fragment: ShortTvDetailFragment,
) : FlowCollector<ShortTvDetailViewModel.LockedEpisodeEvent> {

    override suspend fun emit(value: ShortTvDetailViewModel.LockedEpisodeEvent) {
        // The log runs before the activity check, so it records events even when no navigation
        // follows.
        AppLogger.log(
            "ShortTvPlayback",
            "locked_episode_navigate_vip miniId=" + value.miniId + " ep=" + value.episode
        )
        // 仅在详情播放页中才跳转会员页
        val detailActivity = fragment.getAliveActivity() as? DetailPlayerActivity ?: return
        fragment.pauseBeforeVip("locked_episode")
        VipTracker.navigateToVip(VipPayPageFrom.CONTENT_VIP_PLAY_OK, detailActivity.subjectId)
    }
}
