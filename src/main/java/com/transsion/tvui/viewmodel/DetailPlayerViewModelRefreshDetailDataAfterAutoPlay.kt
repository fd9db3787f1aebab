package com.transsion.tvui.viewmodel

import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 自动连播时补拉当前 subject 的播放、季与会话数据。 */
suspend fun DetailPlayerViewModel.refreshDetailDataAfterAutoPlay(
    scope: CoroutineScope,
    source: String,
    subjectId: String,
    sessionId: Long,
    targetSeason: Int,
    targetEpisode: Int
) {
    // targetSeason and targetEpisode are only logged here and are not passed to the loads below.
    AppLogger.f(
        "DetailPlayerVM",
        "自动连播触发详情补拉: source=$source, subjectId=$subjectId, sessionId=$sessionId, target=S${targetSeason} E${targetEpisode}"
    )
    // The loads (the subject with its session, and its seasons) run as separate coroutines in the
    // caller's scope. Their finish order is not fixed, and this function returns without waiting for them.
    scope.launch {
        loadSubjectInfoForSession(sessionId = sessionId, subjectId = subjectId)
    }
    scope.launch {
        loadSeasonInfoForSession(sessionId = sessionId, subjectId = subjectId)
    }
}
