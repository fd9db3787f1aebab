package com.transsion.tvui.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import bl.Resource
import cl.DetailRepository
import cl.SeasonRepository
import cl.SubjectRepository
import com.transsion.baselib.helper.FeedbackIssueLogHelper
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffResourceInfo
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffStreamInfo
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import fj.PaidPreviewConfig
import java.util.concurrent.CancellationException
import logging.AppLogger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class DetailPlayerViewModel : ViewModel() {

    private var currentStream: StreamInfo? = null

    companion object {
        // BFF 类型映射
        const val TYPE_MOVIE = 1
        const val TYPE_TV = 2
        const val TYPE_EDUCATION = 5
        const val TYPE_SHORT_TV = 7

        /**
         * Only TV and education are treated as having multiple episodes. Short TV and movies are
         * not.
         */
        fun isMultiEpisodeType(subjectType: Int?): Boolean {
            return subjectType == TYPE_TV || subjectType == TYPE_EDUCATION
        }
    }

    private lateinit var repository: DetailRepository
    private lateinit var subjectRepository: SubjectRepository
    private lateinit var seasonRepository: SeasonRepository
    private lateinit var resolutionManager: TvResolutionManager

    private val subjectInfoState = MutableStateFlow<Resource<BffSubjectInfo>>(Resource.Loading)
    val subjectInfoFlow: StateFlow<Resource<BffSubjectInfo>> = subjectInfoState

    private val seasonInfoState = MutableStateFlow<Resource<BffSeasonInfoData>>(Resource.Loading)

    private val currentSeason = MutableStateFlow(1)
    private val currentEpisode = MutableStateFlow(0)

    private val playInfoState: StateFlow<Resource<BffPlayInfoData>> = MutableStateFlow(Resource.Loading)

    private val seasonCache = mutableMapOf<Int, SeasonEpisodePageCache>()
    private val pendingEpisodeLoads = mutableMapOf<Int, Deferred<List<Int>?>>()
    private var loadJob: Job? = null

    private var currentSubjectId = ""

    // 最近一次非空的字幕语言代码
    private var preferredSubtitleLanguageCode = ""

    private val captionCacheState = MutableStateFlow(DetailUiState())

    private var hasCaptionSource = false

    private var subtitleSelectId: String = ""

    private var subtitleLanguageCode: String = ""

    private val paidPreviewState = MutableStateFlow(PaidPreviewConstraint())
    private val vipPayEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val historyResumeEventFlow = MutableSharedFlow<VipPayState>(extraBufferCapacity = 1)
    private val playbackProgressState = MutableStateFlow(0L)

    private val _playRequestFlow = MutableSharedFlow<PlayRequest>(extraBufferCapacity = 1)

    private var currentSubjectId2: String = ""

    data class SubjectSessionRequest(
        val subjectId: String,
        val reloadToken: Long
    )

    private val subjectSessionState = MutableStateFlow(SubjectSessionRequest("", 0L))

    private var activeSessionId = 0L
    private var activeRequest: AudioSwitchRestoreContext? = null
    private var lastPlayPositionMs = 0L
    private var lastPositionMs = 0L
    private var subjectReloadToken = 0L
    private var autoPlayEnabled = false
    private var autoPlayEnabled2 = false

    // 最近一次非空的字幕选择 ID
    private var preferredSubtitleSelectId = ""

    fun consumePendingAudioContext(subjectId: String): AudioSwitchRestoreContext? {
        val pending = activeRequest ?: return null
        // The context is left in place when the target does not match, so the load for its target
        // subject can still consume it later. A match clears it, which makes it single-use.
        if (pending.targetSubjectId != subjectId) {
            return null
        }
        activeRequest = null
        AppLogger.logger.info(
            "DetailPlayerVM",
            "消费切配音上下文: from=${pending.sourceSubjectId}, target=${pending.targetSubjectId}, se=${pending.targetSeason}, ep=${pending.targetEpisode}, seek=${pending.resumePositionMs}ms, subtitleSelectId=${pending.subtitleSelectId}, subtitleLanguageCode=${pending.subtitleLanguageCode}"
        )
        return pending
    }

    fun discardPendingAudioContext(nextSubjectId: String) {
        val pending = activeRequest ?: return
        // A context aimed at the next subject is kept for consumePendingAudioContext. Any other
        // pending context is dropped, so it cannot be applied to an unrelated subject.
        if (pending.targetSubjectId == nextSubjectId) {
            return
        }
        activeRequest = null
        AppLogger.logger.info(
            "DetailPlayerVM",
            "丢弃未消费切配音上下文: targetSubjectId=${pending.targetSubjectId}, nextSubjectId=$nextSubjectId"
        )
    }

    private suspend fun loadSubjectInfoForSession(sessionId: Long, subjectId: String): BffSubjectInfo? {
        return try {
            val info = repository.fetchSubjectInfo(subjectId).data
            if (info != null) {
                // A response for a session or subject that is no longer active is dropped before
                // it can overwrite subjectInfoState. This stops a slow reply for an earlier
                // subject from replacing the details of the one now shown.
                if (!isActiveSession(sessionId, subjectId)) {
                    logStaleResponse("作品详情响应", sessionId, subjectId)
                    return null
                }
                subjectInfoState.value = Resource.Success(info)
                AppLogger.logger.info(
                    "DetailPlayerVM",
                    "作品详情加载成功: " + info.title + ", type=" + info.subjectType
                )
                refreshCollectionState(subjectId)
                info
            } else {
                if (!isActiveSession(sessionId, subjectId)) {
                    logStaleResponse("作品详情空响应", sessionId, subjectId)
                    return null
                }
                subjectInfoState.value = Resource.Failure("作品详情数据为空")
                AppLogger.logger.verbose(
                    "DetailPlayerVM",
                    "作品详情数据为空: subjectId=$subjectId"
                )
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An exception from an outdated session is logged and dropped in the same way as a
            // stale success, so it never marks the current subject as failed.
            if (!isActiveSession(sessionId, subjectId)) {
                logStaleResponse("作品详情异常", sessionId, subjectId)
                return null
            }
            subjectInfoState.value = Resource.Failure(e.message, e)
            AppLogger.logger.error("DetailPlayerVM", "加载作品详情失败: ${e.message}")
            null
        }
    }

    fun describePlayInfo(data: BffPlayInfoData?): String {
        if (data == null) return "data=null"
        val streamCount = data.streams?.size ?: 0
        val resourceCount = data.resources?.size ?: 0
        // At most three samples of each list are logged, to keep the log line bounded. The counts
        // still reflect the full lists.
        val streamSamples = (data.streams ?: emptyList()).take(3).joinToString("|") { formatStreamUrl(it) }
        val resourceSamples = (data.resources ?: emptyList()).take(3).joinToString("|") { formatResourceUrl(it) }
        return "streams_count=$streamCount stream_samples=$streamSamples resources_count=$resourceCount resource_samples=$resourceSamples"
    }

    private fun formatStreamUrl(stream: BffStreamInfo): String {
        val playUrl = stream.playUrl
        val downloadUrl = stream.downloadUrl
        // Only the presence and length of each url are logged, never the url itself.
        return "it=${stream.sortIndex},fmt=${stream.format},res=${stream.resolution},se=${stream.season},ep=${stream.episode},audioRes=${stream.audioRes},subRes=${stream.subtitleRes},forcedPlayUrl=${playUrl != null},forcedPlayUrlLen=${playUrl?.length ?: 0},playUrlLen=${downloadUrl?.length ?: 0}"
    }

    private fun formatResourceUrl(resource: BffResourceInfo): String {
        val url = resource.resourceUrl
        return "it=${resource.sortIndex},fmt=${resource.format},res=${resource.resolution},size=${resource.fileSize},resourceUrlLen=${resource.resourceUrl?.length ?: 0},resourceUrl=${describeUrl(url)}"
    }

    fun describeUrl(url: String?): String {
        if (url.isNullOrBlank()) return "empty"
        // Parsing errors are turned into an invalid_url label rather than thrown, so logging a
        // description can never break playback.
        return runCatching {
            val uri = Uri.parse(url)
            val host = uri.host ?: ""
            val fileToken = uri.pathSegments.lastOrNull().orEmpty()
            val tValue = uri.getQueryParameter("t")?.toLongOrNull()
            // Reads t as epoch seconds and reports how many seconds remain from now. The value is
            // negative once that time has passed, and "null" when t is missing or not numeric.
            val remainSec = tValue?.let { it - (System.currentTimeMillis() / 1000L) }
            "host=$host,file=$fileToken,t=$tValue,remainSec=${remainSec ?: "null"}"
        }.getOrElse { ex ->
            "invalid_url(${ex.message})"
        }
    }

    fun buildStreamKey(format: String?, resolutions: String?, url: String): String {
        // Only the hash of the url goes into the key, so the key stays short and does not expose
        // the url. Two different urls that share a hash and format and resolution would give the
        // same key.
        return listOf(format ?: "", resolutions ?: "", url.hashCode().toString()).joinToString("_")
    }

    fun applyCaptionForStream(targetStream: StreamInfo) {
        val subjectId = getPlaybackSubjectId()
        if (subjectId.isBlank()) return
        val captionStreamId = resolveStreamId(targetStream, getStreamsFromPlayInfo())
        if (!captionStreamId.isNullOrBlank()) {
            AppLogger.logger.info(
                "DetailPlayerVM",
                "清晰度切换字幕映射: selectedStream=${targetStream.resolution}P/${targetStream.streamId} -> captionStreamId=$captionStreamId"
            )
            requestCaptionsForStream(activeSessionId, subjectId, captionStreamId, "manual_stream_switch")
        } else {
            // With no caption stream id, the caption state is reset to an empty list for this
            // subject, so captions from the previous resolution do not stay on screen.
            captionCacheState.value = DetailUiState(subjectId, "", emptyList())
            AppLogger.logger.info(
                "DetailPlayerVM",
                "切换清晰度后无有效 streamId，跳过字幕请求: selectedStreamId=${targetStream.streamId}"
            )
            reportSubtitlesIssue(
                stage = "caption_stream_empty_after_switch",
                fields = mapOf(
                    "subject_id" to subjectId,
                    "selected_stream_id" to targetStream.streamId,
                    "selected_resolution" to targetStream.resolution
                ),
                level = "w"
            )
        }
    }

    fun updatePlaybackProgress(positionMs: Long): PaidPreviewConstraint {
        val info = (subjectInfoState.value as? Resource.Success)?.data
        val previewSeconds = PaidPreviewConfig.previewSeconds()
        val limitMs = previewSeconds * 1_000L
        val enabled = isEpisodeLocked(info)
        val state = if (enabled) {
            PaidPreviewConstraint(
                enabled = true,
                previewSeconds = previewSeconds,
                limitMs = limitMs,
                remainingMs = (limitMs - positionMs).coerceAtLeast(0L)
            )
        } else {
            PaidPreviewConstraint()
        }
        paidPreviewState.value = state
        if (!state.enabled) {
            autoPlayEnabled = false
        } else {
            // 播放进度到达限制时间，触发付费弹窗
            if (state.remainingMs <= 0 && !autoPlayEnabled) {
                autoPlayEnabled = true
                vipPayEvent.tryEmit(Unit)
            }
        }
        return state
    }

    fun clampSeekPosition(targetPositionMs: Long): Long {
        // This call also updates paidPreviewState and may fire the pay event, because the seek
        // target is treated as the new progress.
        val state = updatePlaybackProgress(targetPositionMs)
        if (!state.enabled) return targetPositionMs
        // On a locked episode, a seek to 400000 with a limit of 300000 is clamped to 300000. Seeks
        // on unlocked episodes pass through unchanged.
        return targetPositionMs.coerceAtMost(state.limitMs)
    }

    fun requestSubjectReload(subjectId: String) {
        // An empty id is ignored, so the token is not bumped and no session is emitted.
        if (subjectId.isEmpty()) return
        // Each reload gets a new token even when the subject id is unchanged, so repeating the
        // same id still gives a distinct SubjectSessionRequest and the StateFlow emits again.
        val token = subjectReloadToken + 1L
        subjectReloadToken = token
        subjectSessionState.value = SubjectSessionRequest(subjectId, token)
    }

    fun updateSubtitleSelection(subtitleSelectId: String?, subtitleLanguageCode: String?) {
        this.subtitleSelectId = subtitleSelectId?.trim().orEmpty()
        this.subtitleLanguageCode = subtitleLanguageCode?.trim().orEmpty()
        // Blank input clears the current selection but keeps the last non-blank preferred values,
        // so a later stream can restore the earlier choice.
        if (this.subtitleSelectId.isNotBlank()) {
            preferredSubtitleSelectId = this.subtitleSelectId
        }
        if (this.subtitleLanguageCode.isNotBlank()) {
            preferredSubtitleLanguageCode = this.subtitleLanguageCode
        }
    }

    fun buildSubjectStateFields(command: PlayRequest): Map<String, Any> {
        val info = (subjectInfoFlow.value as? Resource.Success)?.data
        val subjectId = info?.subjectId
        val hitRequest = subjectId == command.requestSubjectId
        val hitSession = subjectId == command.sessionSubjectId
        // 仅当当前详情与请求或会话匹配时才采用其类型
        val subjectType = if (info != null && (hitRequest || hitSession)) info.subjectType else null
        val matchedInfo = if (subjectType != null) info else null
        val typeLabel = when (subjectType) {
            TYPE_MOVIE -> "movie"
            TYPE_TV -> "tv"
            TYPE_EDUCATION -> "education"
            TYPE_SHORT_TV -> "short_tv"
            null -> "unknown"
            else -> "other"
        }
        val hasStream: Any = matchedInfo?.hasStream ?: ""
        val hasResource: Any = matchedInfo?.hasResource ?: ""
        return mapOf(
            "subject_state_subject_id" to (subjectId ?: ""),
            "subject_state_hit_request" to hitRequest,
            "subject_state_hit_session" to hitSession,
            "subject_type" to (subjectType ?: ""),
            "subject_type_label" to typeLabel,
            "subject_has_stream" to hasStream,
            "subject_has_resource" to hasResource
        )
    }

    fun resetSeekPosition() {
        playbackProgressState.value = 0L
    }

    override fun onCleared() {
        super.onCleared()
        // Cancelling here stops the pending load from writing to state after the ViewModel is
        // cleared.
        loadJob?.cancel()
        loadJob = null
    }

    fun logStage(stage: String, fields: Map<String, Any?>, level: String) {
        FeedbackIssueLogHelper.report("DetailPlayerVM", "playback_issue", stage, fields, level)
    }

    fun reportVideoAudioQualityIssue(stage: String, fields: Map<String, Any?>, level: String) {
        FeedbackIssueLogHelper.report("DetailPlayerVM", "video_audio_quality", stage, fields, level)
    }

    fun reportWrongContentIssue(stage: String, fields: Map<String, Any?>, level: String) {
        FeedbackIssueLogHelper.report("DetailPlayerVM", "wrong_content", stage, fields, level)
    }

    fun reportSubtitlesIssue(stage: String, fields: Map<String, Any?>, level: String) {
        FeedbackIssueLogHelper.report("DetailPlayerVM", "subtitles_issue", stage, fields, level)
    }

    fun logStaleResponse(source: String, sessionId: Long, subjectId: String) {
        AppLogger.logger.info(
            "DetailPlayerVM",
            "忽略过期" + source + ": subjectId=" + subjectId
                + ", sessionId=" + sessionId
                + ", activeSessionId=" + activeSessionId
                + ", currentSubjectId=" + currentSubjectId
                + ", playbackSubjectId=" + getPlaybackSubjectId()
        )
    }

    suspend fun resolveSeasonEpisodes(
        sessionId: Long,
        subjectId: String,
        season: Int,
        reason: String,
        useSeasonFixedRangeMode: Boolean = false
    ): List<Int>? {
        val cached = seasonCache[season]
        // The cache is used only when it is initialized and has episodes. An empty or
        // uninitialized entry triggers a page load, so an earlier empty result is never reused as
        // final.
        if (cached != null && cached.initialized && getEpisodeNumbers(season).isNotEmpty()) {
            return getEpisodeNumbers(season)
        }
        return loadNextEpisodePageForSeason(sessionId, subjectId, season, reason, useSeasonFixedRangeMode)
    }

    private suspend fun ensureSeasonContainsEpisode(
        sessionId: Long,
        subjectId: String,
        season: Int,
        episode: Int,
        reason: String
    ): List<Int>? {
        var numbers = resolveSeasonEpisodes(sessionId, subjectId, season, reason) ?: return null
        // Keeps fetching pages until the episode shows up, the season stops being enabled, or a
        // page load returns null. Episode 0 or below skips the loop and returns the first resolved
        // list as it is.
        while (episode > 0 && !numbers.contains(episode) && isSeasonEnabled(season)) {
            numbers = loadNextEpisodePageForSeason(sessionId, subjectId, season, reason) ?: return null
        }
        return numbers
    }
}
