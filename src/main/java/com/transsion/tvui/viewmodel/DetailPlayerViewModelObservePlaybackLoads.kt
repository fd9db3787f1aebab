/*
 * Forwards each play request from the playback load stream unchanged to loadPlayInfo.
 */
package com.transsion.tvui.viewmodel

/** 处理播放加载流中收到的单个请求。 */
internal suspend fun DetailPlayerViewModel.handlePlaybackLoad(request: DetailPlayerViewModel.PlayRequest) {
    loadPlayInfo(request)
}
