/*
 * Fetches the caption list for one stream of a subject, logs the request and its outcome to two
 * feedback channels, and publishes the result to the view model's caption cache. run() times the
 * call with the monotonic clock and logs the response or error to both channels. It then checks
 * that the session is still active before it changes any state. On success it stores the fetched
 * captions; a failed result or an exception stores an empty list for the same subject and stream,
 * and reports a subtitles issue at warning or error level. Coroutine cancellation is rethrown
 * without logging or state changes.
 */
package com.transsion.tvui.viewmodel

import android.os.SystemClock
import com.transsion.baselib.helper.FeedbackApiLogHelper
import com.transsion.tvdata.bean.BffCaptionsData
import com.transsion.tvdata.bean.BffExtCaption
import logging.AppLogger
import java.util.concurrent.CancellationException

internal class RequestCaptionsForStreamTask(
    private val sessionId: Long,
    private val subjectId: String,
    private val streamId: String,
    private val source: String,
    private val viewModel: DetailPlayerViewModel
) {
    suspend fun run() {
        // elapsedRealtime is monotonic, so wall-clock changes during the request do not distort
        // the measured duration used by both the response and the error logs.
        val requestStartAt = SystemClock.elapsedRealtime()
        // Every caption request is reported to both the playback and the subtitle feedback channels.
        FeedbackApiLogHelper.logRequest(
            "playback_issue",
            "subject_stream_captions",
            mapOf(
                "session_id" to sessionId,
                "subject_id" to subjectId,
                "stream_id" to streamId,
                "source" to source
            )
        )
        FeedbackApiLogHelper.logRequest(
            "subtitles_issue",
            "subject_stream_captions",
            mapOf(
                "session_id" to sessionId,
                "subject_id" to subjectId,
                "stream_id" to streamId,
                "source" to source
            )
        )
        try {
            val result = viewModel.repository.fetchCaptions(subjectId, streamId)
            // Clamped so the logged duration is never negative.
            val requestElapsedMs = (SystemClock.elapsedRealtime() - requestStartAt).coerceAtLeast(0L)
            val captionData: BffCaptionsData? = result.data
            // A null data body and null captions both become an empty list, so a successful call
            // with no body still publishes an empty caption state and logs captions_count=0.
            val captions: List<BffExtCaption> = captionData?.captions ?: emptyList()
            // Read before logging so both response logs record whether this response was already
            // stale when it arrived.
            val isSessionActive = viewModel.isActiveSession(sessionId, subjectId)
            val subtitleSignature = viewModel.describeStreamCaptions(
                streamId = streamId,
                captions = captions
            )
            FeedbackApiLogHelper.logResponse(
                "playback_issue",
                "subject_stream_captions",
                requestElapsedMs,
                result.isSuccess(),
                result.code,
                FeedbackApiLogHelper.summarize(result.message),
                FeedbackApiLogHelper.summarize(subtitleSignature),
                mapOf(
                    "session_active" to isSessionActive,
                    "source" to source,
                    "subject_id" to subjectId,
                    "stream_id" to streamId,
                    "captions_count" to captions.size
                )
            )
            FeedbackApiLogHelper.logResponse(
                "subtitles_issue",
                "subject_stream_captions",
                requestElapsedMs,
                result.isSuccess(),
                result.code,
                FeedbackApiLogHelper.summarize(result.message),
                FeedbackApiLogHelper.summarize(subtitleSignature),
                mapOf(
                    "session_active" to isSessionActive,
                    "source" to source,
                    "subject_id" to subjectId,
                    "stream_id" to streamId,
                    "captions_count" to captions.size
                )
            )
            // The session is checked again just before state is written. A response for a subject
            // or session that has since been replaced is only logged, so it cannot overwrite the
            // captions of the stream now playing.
            if (!viewModel.isActiveSession(sessionId, subjectId)) {
                viewModel.logStaleResponse("字幕响应", sessionId, subjectId)
                return
            }
            if (result.isSuccess()) {
                // The state carries the subject and stream ids alongside the list, so readers can
                // tell which stream these captions belong to.
                viewModel.captionCacheFlow.value = DetailPlayerViewModel.DetailUiState(
                    subjectId = subjectId,
                    streamId = streamId,
                    captions = captions
                )
                viewModel.reportSubtitlesIssue(
                    stage = "caption_api_success",
                    fields = mapOf(
                        "source" to source,
                        "subject_id" to subjectId,
                        "stream_id" to streamId,
                        "captions_count" to captions.size
                    )
                )
                AppLogger.info(
                    "DetailPlayerVM",
                    "字幕列表加载成功: source=$source, streamId=$streamId, count=${captions.size}"
                )
            } else {
                // A failed result still publishes an entry for this stream with an empty list, so
                // the UI does not keep showing a previous stream's captions.
                viewModel.captionCacheFlow.value = DetailPlayerViewModel.DetailUiState(
                    subjectId = subjectId,
                    streamId = streamId,
                    captions = emptyList()
                )
                // The business code and message go into the report; a null message is sent as an
                // empty string.
                viewModel.reportSubtitlesIssue(
                    "caption_api_failed",
                    mapOf(
                        "source" to source,
                        "subject_id" to subjectId,
                        "stream_id" to streamId,
                        "biz_code" to result.code,
                        "message" to (result.message ?: "")
                    ),
                    level = "w"
                )
                AppLogger.warn(
                    "DetailPlayerVM",
                    "字幕列表加载失败: source=$source, streamId=$streamId, code=${result.code}, message=${result.message}"
                )
            }
        } catch (ex: CancellationException) {
            // Rethrown before the general handler so cancellation propagates to the coroutine
            // instead of being logged as a failure and clearing the captions.
            throw ex
        } catch (ex: Exception) {
            // Recomputed at failure time, so the logged duration covers the time until the
            // exception.
            val requestElapsedMs = (SystemClock.elapsedRealtime() - requestStartAt).coerceAtLeast(0L)
            FeedbackApiLogHelper.logError(
                "playback_issue",
                "subject_stream_captions",
                requestElapsedMs,
                ex,
                FeedbackApiLogHelper.summarize(viewModel.extractErrorMessage(ex)),
                mapOf(
                    "session_id" to sessionId,
                    "subject_id" to subjectId,
                    "stream_id" to streamId,
                    "source" to source
                )
            )
            FeedbackApiLogHelper.logError(
                "subtitles_issue",
                "subject_stream_captions",
                requestElapsedMs,
                ex,
                FeedbackApiLogHelper.summarize(viewModel.extractErrorMessage(ex)),
                mapOf(
                    "session_id" to sessionId,
                    "subject_id" to subjectId,
                    "stream_id" to streamId,
                    "source" to source
                )
            )
            // The same stale-session guard as the response path, so an exception from an outdated
            // request leaves the current state untouched.
            if (!viewModel.isActiveSession(sessionId, subjectId)) {
                viewModel.logStaleResponse("字幕异常", sessionId, subjectId)
                return
            }
            // An exception clears the captions for this stream in the same way as a failed result.
            viewModel.captionCacheFlow.value = DetailPlayerViewModel.DetailUiState(
                subjectId = subjectId,
                streamId = streamId,
                captions = emptyList()
            )
            // Reported at level "e", against "w" for a failed result, so exceptions can be told
            // apart from non-success responses.
            viewModel.reportSubtitlesIssue(
                "caption_api_exception",
                mapOf(
                    "source" to source,
                    "subject_id" to subjectId,
                    "stream_id" to streamId,
                    "error" to (ex.message ?: "")
                ),
                level = "e"
            )
            AppLogger.error(
                "DetailPlayerVM",
                "字幕列表加载异常: source=$source, streamId=$streamId, error=${ex.message}"
            )
        }
    }
}
