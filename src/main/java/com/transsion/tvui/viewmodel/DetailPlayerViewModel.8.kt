package com.transsion.tvui.viewmodel

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import com.transsion.baselib.helper.FeedbackApiLogHelper
import com.transsion.tvdata.bean.BffDubInfoData
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffSeasonInfo
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import config.FreeEpisodeConfig
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import logging.AppLogger
import repository.PlayRepository
import repository.SeasonRepository
import repository.SubjectRepository
import resource.Resource

class DetailPlayerViewModel : ViewModel() {

    companion object {
        internal const val TAG = "DetailPlayerVM"
        private const val PAGE_NAME = "playback_issue"
        private const val VIDEO_AUDIO_PAGE_NAME = "video_audio_quality"
        private const val PLAY_INFO_API_NAME = "subject_play_info"

        /**
         * 判定是否属于多集类型。
         */
        fun isMultiEpisodeType(subjectType: Int?): Boolean {
            // Subject types 2 and 5 are the ones with episode lists. A null type is not
            // multi-episode.
            return subjectType == 2 || subjectType == 5
        }
    }
    private lateinit var repository: PlayRepository
    private lateinit var subjectRepository: SubjectRepository
    private lateinit var seasonRepository: SeasonRepository
    private lateinit var resolutionManager: TvResolutionManager

    private val _playInfo = MutableStateFlow<Resource<BffPlayInfoData>>(Resource.Idle)

    private val _seasonInfo = MutableStateFlow<Resource<BffSeasonInfoData>>(Resource.Idle)

    private val _currentSeasonNo = MutableStateFlow(1)

    val currentSeasonNo: StateFlow<Int> = _currentSeasonNo.asStateFlow()

    private val _subjectInfo = MutableStateFlow<Resource<BffSubjectInfo>>(Resource.Idle)

    val subjectInfo: StateFlow<Resource<BffSubjectInfo>> = _subjectInfo.asStateFlow()

    /**
     * This reads the lock state only when subjectInfo holds a Success. Otherwise the subject
     * passed to the lock check is null, which can still be locked through a VIP current stream.
     */
    val isCurrentSubjectRestricted: Boolean
        get() {
            val subject = (subjectInfo.value as? Resource.Success<BffSubjectInfo>)?.data
            return isEpisodeLocked(subject)
        }

    private val _currentEpisodeNo = MutableStateFlow(1)

    val dubInfo: StateFlow<Resource<BffDubInfoData>> =
        MutableStateFlow<Resource<BffDubInfoData>>(Resource.Idle)

    /**
     * 字幕状态：按 subjectId 与 streamId 记录当前字幕列表。
     */
    private val _captionCache = MutableStateFlow(DetailUiState("", "", emptyList()))

    /**
     * extraBufferCapacity = 1 lets a single emission be buffered without suspending when no
     * collector is ready.
     */
    private val _errorEvent = MutableSharedFlow<PlaybackError>(extraBufferCapacity = 1)

    private val _vipPayState = MutableStateFlow(VipPayState())

    private val _playbackPositionMs = MutableStateFlow(0L)

    private val _playCommandEvents = MutableSharedFlow<PlayRequest>(extraBufferCapacity = 1)
    private var currentStream: StreamInfo? = null
    private var currentSubjectId: String? = null

    private var autoPlayPending = false

    private var autoPlayEnabled = false
    private var playerInitialized = false

    private var loadJob: Job? = null
    private var autoPlayRunning = false
    private var prefetchRequestSeq: Long = 0L

    /**
     * allEp is used when it is non-empty; otherwise the list is built as 1..maxEp. A maxEp of 0 or
     * less gives an empty list.
     */
    fun episodeNumbersOf(seasonInfo: BffSeasonInfo): List<Int> {
        val episodes = seasonInfo.allEp?.takeIf { it.isNotEmpty() }
        val maxEp = seasonInfo.maxEp
        return episodes ?: (1..maxEp).toList()
    }

    /**
     * A subject is locked only if it is VIP, through either the current stream or the subject
     * itself, and autoPlayEnabled is false. Subject type 1 is always locked. Multi-episode types
     * are locked from the freeEpisodeCount-th position in the season onward. For example, with a
     * free count of 3 and episodes [1,2,5,6], episode 5 sits at index 2 and is free, while episode
     * 6 at index 3 is locked. Other types are never locked.
     */
    fun isEpisodeLocked(subject: BffSubjectInfo?): Boolean {
        val isVipRestricted = (currentStream?.isVip == true) ||
            subject?.isVip() == true
        if (!isVipRestricted || autoPlayEnabled) return false
        if (subject?.subjectType == 1) return true
        if (!isMultiEpisodeType(subject?.subjectType)) return false

        val freeEpisodeCount = FreeEpisodeConfig.freeEpisodeCount()
        val currentSeason = _currentSeasonNo.value
        val currentEpisode = _currentEpisodeNo.value
        val episodesInSeason = getEpisodeNumbers(currentSeason)
        val indexInSeason = episodesInSeason.indexOf(currentEpisode)

        // When the current episode is not in the season's episode list, the rule falls back to
        // comparing the episode number itself with the free count.
        if (indexInSeason == -1) {
            AppLogger.w(TAG, "试看限制命中异常数据，回退旧规则: season=$currentSeason, episode=$currentEpisode, freeEpisodeCount=$freeEpisodeCount, episodes=$episodesInSeason")
            return currentEpisode > freeEpisodeCount
        }
        return indexInSeason >= freeEpisodeCount
    }

    /**
     * Returns null for an empty season list. Otherwise it picks the first season and its first
     * listed episode, or episode 1 when allEp is null or empty, and starts from position 0.
     */
    fun selectFallbackEpisode(seasons: List<BffSeasonInfo>): EpisodeSelection? {
        val firstSeason = seasons.firstOrNull() ?: return null
        val firstEpisode = firstSeason.allEp?.firstOrNull() ?: 1
        logFallbackStage(
            "fallback_first_season_episode",
            mapOf(
                "season" to firstSeason.se,
                "episode" to firstEpisode
            )
        )
        return EpisodeSelection(
            firstSeason.se,
            firstEpisode,
            0L
        )
    }

    suspend fun loadPlayInfo(command: PlayRequest) {
        // The session is checked before any state change, so a command from an outdated session
        // never resets _playInfo to Loading.
        if (!isActiveSession(command.sessionId, command.sessionSubjectId)) {
            logStaleResponse("播放流开始", command.sessionId, command.sessionSubjectId)
            return
        }
        _playInfo.value = Resource.Loading
        val startMs = SystemClock.elapsedRealtime()
        val fields = buildMap {
            put("session_id", command.sessionId)
            put("session_subject_id", command.sessionSubjectId)
            put("request_subject_id", command.requestSubjectId)
            put("season", command.season ?: "")
            put("episode", command.episode ?: "")
        }
        val subjectState = buildSubjectStateParams(command)
        // The same request is logged under both feedback pages so that each page's log holds the
        // full request, response and error trail for this API.
        FeedbackApiLogHelper.logRequest(
            PAGE_NAME,
            PLAY_INFO_API_NAME,
            fields + subjectState
        )
        FeedbackApiLogHelper.logRequest(
            VIDEO_AUDIO_PAGE_NAME,
            PLAY_INFO_API_NAME,
            fields + subjectState
        )
        try {
            val response = repository.getPlayInfo(
                command.requestSubjectId,
                command.season,
                command.episode
            )
            // Clamped at zero so the logged cost is never negative.
            val costMs = (SystemClock.elapsedRealtime() - startMs).coerceAtLeast(0L)
            val data = response.data
            val streams = data?.streams
            val resources = data?.resources
            val streamsCount = streams?.size ?: 0
            val resourcesCount = resources?.size ?: 0
            // This is captured once for the response logs; the later checks re-read the session
            // state because it can change between here and the state writes.
            val sessionActive = isActiveSession(command.sessionId, command.sessionSubjectId)
            FeedbackApiLogHelper.logResponse(
                PAGE_NAME,
                PLAY_INFO_API_NAME,
                costMs,
                response.isSuccess() && data != null && (streamsCount > 0 || resourcesCount > 0),
                response.code,
                FeedbackApiLogHelper.summarize(response.message),
                FeedbackApiLogHelper.summarize(describePlayInfo(data)),
                buildMap {
                    put("session_active", sessionActive)
                    put("streams_count", streamsCount)
                    put("resources_count", resourcesCount)
                    put("first_stream", describeUrl(streams?.firstOrNull()?.url))
                    put("first_resource", describeUrl(resources?.firstOrNull()?.url))
                } + subjectState
            )
            FeedbackApiLogHelper.logResponse(
                VIDEO_AUDIO_PAGE_NAME,
                PLAY_INFO_API_NAME,
                costMs,
                response.isSuccess() && data != null && (streamsCount > 0 || resourcesCount > 0),
                response.code,
                FeedbackApiLogHelper.summarize(response.message),
                FeedbackApiLogHelper.summarize(describePlayInfo(data)),
                buildMap {
                    put("session_active", sessionActive)
                    put("streams_count", streamsCount)
                    put("resources_count", resourcesCount)
                    put("first_stream", describeUrl(streams?.firstOrNull()?.url))
                    put("first_resource", describeUrl(resources?.firstOrNull()?.url))
                } + subjectState
            )

            AppLogger.i(
                TAG,
                "播放流接口返回: requestSubjectId=${command.requestSubjectId}, se=${command.season}, ep=${command.episode}, streams=$streamsCount, resources=$resourcesCount, firstStream=${describeUrl(streams?.firstOrNull()?.url)}, firstResource=${describeUrl(resources?.firstOrNull()?.url)}"
            )
            // A response counts as empty when data is null or both lists are null or empty. For
            // example, streams = [] with resources = null is empty, while streams = [] with one
            // resource is still treated as success.
            if (data == null || ((streams?.isEmpty() ?: true) && (resources?.isEmpty() ?: true))) {
                logStage(
                    "play_info_empty_data",
                    mapOf(
                        "session_id" to command.sessionId,
                        "request_subject_id" to command.requestSubjectId,
                        "season" to (command.season ?: ""),
                        "episode" to (command.episode ?: ""),
                        "reason" to "streams_resources_empty"
                    ) + subjectState,
                    "w"
                )
                // An empty response for a stale session is dropped silently, so it cannot push a
                // Failure onto a session that has already moved on.
                if (!isActiveSession(command.sessionId, command.sessionSubjectId)) {
                    logStaleResponse("播放流空响应", command.sessionId, command.sessionSubjectId)
                    return
                }
                _playInfo.value = Resource.Failure("播放流数据为空")
                return
            }
            // The session is checked again after the network call because the user may have
            // switched subject or session while getPlayInfo was suspended; a stale response must
            // not overwrite _playInfo, currentSubjectId or the caption state of the newer session.
            if (!isActiveSession(command.sessionId, command.sessionSubjectId)) {
                logStaleResponse("播放流响应", command.sessionId, command.sessionSubjectId)
                return
            }
            // currentSubjectId is set only after the session check passes, so it always names the
            // subject whose play info is currently published.
            currentSubjectId = command.requestSubjectId
            _playInfo.value = Resource.Success(data)
            val allStreams = buildStreams(data.streams.orEmpty())
            val currentStream = playStream(
                data.streams,
                data.resources,
                command.resumePositionMs
            )
            // The caption lookup is keyed by the stream actually chosen for playback. When that
            // stream has no resolvable id, the cache is reset to this subject with an empty stream
            // id and no captions, so captions from a previous stream are not shown.
            val streamId = currentStream?.let { resolveStreamId(it, data.streams) }.orEmpty()
            // 无有效 streamId 时跳过字幕请求，只记录空字幕状态。
            if (streamId.isNotBlank()) {
                requestCaptionsForStream(
                    sessionId = command.sessionId,
                    subjectId = command.requestSubjectId,
                    streamId = streamId,
                    source = "play_info"
                )
            } else {
                _captionCache.value = DetailUiState(
                    command.requestSubjectId,
                    "",
                    emptyList()
                )
                AppLogger.i(TAG, "当前流无有效 streamId，跳过字幕请求: subjectId=${command.requestSubjectId}")
            }
            AppLogger.i(
                TAG,
                "播放流加载成功: requestSubjectId=${command.requestSubjectId}, rawStreams=${data.streams?.size}, playableCount=${allStreams.size}, playableResolutions=${allStreams.map { it.resolution }}, se=${command.season}, ep=${command.episode}"
            )
        }catch (e: CancellationException){
            // Rethrown before the generic Exception handler so coroutine cancellation propagates
            // instead of being logged as a play-info failure and written to _playInfo as Failure.
            throw e
        } catch (e: Exception) {
            val costMs = (SystemClock.elapsedRealtime() - startMs).coerceAtLeast(0L)
            FeedbackApiLogHelper.logError(
                PAGE_NAME,
                PLAY_INFO_API_NAME,
                costMs,
                e,
                FeedbackApiLogHelper.summarize(extractErrorMessage(e)),
                mapOf(
                    "session_id" to command.sessionId,
                    "request_subject_id" to command.requestSubjectId,
                    "season" to (command.season ?: ""),
                    "episode" to (command.episode ?: "")
                ) + subjectState
            )
            FeedbackApiLogHelper.logError(
                VIDEO_AUDIO_PAGE_NAME,
                PLAY_INFO_API_NAME,
                costMs,
                e,
                FeedbackApiLogHelper.summarize(extractErrorMessage(e)),
                mapOf(
                    "session_id" to command.sessionId,
                    "request_subject_id" to command.requestSubjectId,
                    "season" to (command.season ?: ""),
                    "episode" to (command.episode ?: "")
                ) + subjectState
            )
            // Exceptions follow the same rule as responses: they are always logged for both pages,
            // but surface as Failure only while the session that issued the request is still
            // active.
            if (!isActiveSession(command.sessionId, command.sessionSubjectId)) {
                logStaleResponse("播放流异常", command.sessionId, command.sessionSubjectId)
                return
            } else{
                _playInfo.value = Resource.Failure(e.message, e)
                AppLogger.error(TAG, "加载播放流失败: ${e.message}")
            }

        }
    }

}
