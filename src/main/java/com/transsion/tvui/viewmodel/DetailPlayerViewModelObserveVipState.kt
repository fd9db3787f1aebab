/*
 * Applies each VIP state first, then refreshes playback progress from PlayerHolder's current
 * position.
 */
package com.transsion.tvui.viewmodel

import com.transsion.tvplayer.PlayerHolder

/** 处理会员状态流中收到的单个状态。 */
internal suspend fun DetailPlayerViewModel.handleVipState(vip: Boolean) {
    applyVipState(vip)
    updatePlaybackProgress(PlayerHolder.getPositionMs())
}
