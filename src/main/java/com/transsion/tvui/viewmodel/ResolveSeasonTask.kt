/*
 * Wraps one season-info load for a session and subject as a suspend task.
 */
package com.transsion.tvui.viewmodel

internal class ResolveSeasonTask(
    private val viewModel: DetailPlayerViewModel,
    private val sessionId: Long,
    private val subjectId: String
) {
    suspend fun run() {
        viewModel.loadSeasonInfoForSession(sessionId, subjectId)
    }
}
