/*
 * Passes only the subject id of each session request to runSubjectSession.
 */
package com.transsion.tvui.viewmodel

/** 处理 Subject 会话流中收到的单个会话。 */
internal suspend fun DetailPlayerViewModel.handleSubjectSession(request: DetailPlayerViewModel.SubjectSessionRequest) {
    runSubjectSession(request.subjectId)
}
