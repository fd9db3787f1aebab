package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import state.Resource
import repository.BffRepository
import repository.SeasonRepository
import repository.SubjectRepository
import com.transsion.tvdata.bean.BffDetailRecData
import com.transsion.tvdata.bean.BffDubInfoData
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffSeasonInfo
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffStreamInfo
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvplayer.PlayerParams
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import logging.AppLogger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DetailPlayerViewModel(
    private val bffRepository: BffRepository,
    private val subjectRepository: SubjectRepository,
    private val bookmarkStore: SeasonRepository,
    private val resolutionManager: TvResolutionManager
) : ViewModel() {
    private val subjectInfoState = MutableStateFlow<Resource<BffSubjectInfo>>(Resource.Loading)
    private val subjectInfoFlow: StateFlow<Resource<BffSubjectInfo>> = subjectInfoState

    private val seasonInfoState = MutableStateFlow<Resource<BffSeasonInfoData>>(Resource.Loading)
    private val seasonState: StateFlow<Resource<BffSeasonInfoData>> = seasonInfoState
    private val currentSeason = MutableStateFlow(1)
    private val browsingSeason = MutableStateFlow(1)
    private val currentEpisode = MutableStateFlow(1)
    private val playInfoState = MutableStateFlow<Resource<BffPlayInfoData>>(Resource.Loading)
    private val playInfoFlow: StateFlow<Resource<BffPlayInfoData>> = playInfoState
    private val captionEventFlow = MutableSharedFlow<CaptionEvent>()
    private val captionEvents: SharedFlow<CaptionEvent> = captionEventFlow
    private val dubInfoFlow = MutableStateFlow<Resource<BffDubInfoData>>(Resource.Loading)
    private val dubInfoState: StateFlow<Resource<BffDubInfoData>> = dubInfoFlow
    private val detailRecState = MutableStateFlow<Resource<BffDetailRecData>>(Resource.Loading)
    private val detailRecFlow: StateFlow<Resource<BffDetailRecData>> = detailRecState
    private val captionCacheFlow = MutableStateFlow(DetailUiState())
    private val captionCache: StateFlow<DetailUiState> = captionCacheFlow
    private val episodeListState = MutableStateFlow(PaidPreviewConstraint())
    private val collectionStateFlow = MutableStateFlow(CollectionUiState())
    private val playbackPositionState = MutableStateFlow(0L)

    private val commandEvents =
        MutableSharedFlow<PlayRequest>(extraBufferCapacity = 1)
    private var activeSessionId: Long = 0L
    private var currentStream: StreamInfo? = null
    private val seasonCache = mutableMapOf<Int, SeasonEpisodePageCache>()
    private val pendingEpisodeLoads = mutableMapOf<Int, Deferred<List<Int>>>()
    private var lastAutoPlayTimestamp: Long = 0L
    private var loadJob: Job? = null
    private var autoPlayRunning: Boolean = false
    private var lastPlayPositionMs: Long = 0L
    private var detailRequested: Boolean = false
    private var detailRequestTimeMs: Long = 0L
    private var currentSubjectId: String = ""
    private var sessionKey: String = ""
    private var currentSelectId: String = ""
    private var currentResolution: String = ""
    private var subtitleSelectId: String = ""
    private var subtitleLanguageCode: String = ""

    fun refreshCollectionState(subjectId: String) {
        // A blank subject clears the collection state instead of querying the store.
        if (subjectId.isBlank()) {
            collectionStateFlow.value = CollectionUiState()
            return
        }
        viewModelScope.launch {
            // A failed load counts as an empty list, which shows the subject as not collected
            // rather than leaving the state unchanged.
            val collections = runCatching { bookmarkStore.loadCollections() }.getOrDefault(emptyList())
            // Drop the result if another subject became current while loading
            if (currentSubjectId != subjectId) return@launch
            val isMarked = collections.any { it.subjectId == subjectId }
            collectionStateFlow.value = CollectionUiState(subjectId, isMarked)
        }
    }

    fun getPlayInfoState(): StateFlow<Resource<BffPlayInfoData>> = playInfoFlow

    fun refreshDetailDataAfterAutoPlay(source: String, targetSeason: Int, targetEpisode: Int) {
        // Capture the session and subject now, so the reload is anchored to the state at the time
        // of the call even if they change before the coroutine runs.
        val sessionId = activeSessionId
        val subjectId = currentSubjectId
        // A zero or negative session id or a blank subject means no session is active, so there is
        // nothing to reload.
        if (sessionId <= 0L || subjectId.isBlank()) return
        viewModelScope.launch {
            reloadDetailAfterAutoPlay(
                trigger = source,
                anchorSubjectId = subjectId,
                anchorSessionId = sessionId,
                fallbackSeason = targetSeason,
                fallbackEpisode = targetEpisode
            )
        }
    }

    fun getCaptionEvents(): SharedFlow<CaptionEvent> = captionEvents

    fun buildTvPlayerParams(subjectId: String): PlayerParams {
        val playbackSubjectId = getPlaybackSubjectId()
        // Keep the selected stream and resolution only when the requested subject is the one being
        // played; any other subject, or a blank id, gets default parameters.
        return if (subjectId.isNotBlank() && subjectId == playbackSubjectId) {
            PlayerParams(
                currentSelectId.takeIf { it.isNotBlank() },
                currentResolution.takeIf { it.isNotBlank() }
            )
        } else {
            PlayerParams()
        }
    }


    private var autoPlayEnabled: Boolean = false

    private var hasCaptionSource: Boolean = false


    fun requestCaptionsForStream(sessionId: Long, subjectId: String, streamId: String, source: String) {
        val cachedState = captionCacheFlow.value
        // Skip the request only when the cache holds captions for this exact subject and stream;
        // an empty caption list for the same pair still triggers a new fetch.
        if (
            cachedState.subjectId == subjectId &&
            cachedState.streamId == streamId &&
            cachedState.captions.isNotEmpty()
        ) {
            reportSubtitlesIssue(
                stage = "caption_request_skip_cache_hit",
                fields = buildMap {
                    put("subject_id", subjectId)
                    put("stream_id", streamId)
                    put("cached_count", cachedState.captions.size)
                }
            )
            return
        }
        // Reset the cache to this subject and stream with no captions before fetching, so
        // observers never see captions from the previous stream.
        captionCacheFlow.value = DetailUiState(subjectId, streamId, emptyList())
        // Only one caption fetch runs at a time; a newer request cancels the older one so its
        // results cannot land after the new stream's.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            fetchCaptions(sessionId, subjectId, streamId, source)
        }
    }

    fun getDetailRecState(): StateFlow<Resource<BffDetailRecData>> = detailRecFlow

    fun dispatchPlayLoad(
        sessionId: Long,
        subjectId: String,
        se: Int?,
        ep: Int?,
        resumePositionMs: Long,
        requestSubjectId: String
    ) {
        AppLogger.log(
            "DetailPlayerVM",
            "下发播放加载命令: sessionId=$sessionId, sessionSubjectId=$subjectId, requestSubjectId=$requestSubjectId, se=${se ?: -1}, ep=${ep ?: -1}, resume=${resumePositionMs}ms, activeSessionId=${activeSessionId}, currentSubjectId=${currentSubjectId}, playbackSubjectId=${getPlaybackSubjectId()}"
        )
        // Store the resume position before emitting, so a collector reacting to the request reads
        // the new position.
        playbackPositionState.value = resumePositionMs
        // With a one-slot extra buffer and no replay, tryEmit does not suspend; when the slot is
        // full and a collector is still busy, the request is dropped and the return value is
        // ignored.
        commandEvents.tryEmit(
            PlayRequest(
                sessionId,
                subjectId,
                requestSubjectId,
                se,
                ep,
                resumePositionMs
            )
        )
    }

    fun getSeasonState(): StateFlow<Resource<BffSeasonInfoData>> = seasonState

    fun getSeasons(): List<BffSeasonInfo> {
        val state = getSeasonState().value
        // Any state other than Success, or a Success without data, yields an empty list.
        return (state as? Resource.Success)?.let { it.data?.seasons } ?: emptyList()
    }

    fun resetResumePosition() {
        // Turn off auto-play along with the position reset, so a zeroed position is not followed
        // by automatic playback.
        autoPlayEnabled = false
        updatePlaybackProgress(0L)
    }

    fun getCaptionCacheState(): StateFlow<DetailUiState> = captionCache

    /**
     * Returns every flow to Loading or its default and clears the per-session caches, so nothing
     * from the previous subject carries over. The session id and current subject are left as they
     * are.
     */
    fun resetSessionState() {
        // Cancel the caption fetch first so it cannot write into the freshly reset cache.
        loadJob?.cancel()
        loadJob = null
        subjectInfoState.value = Resource.Loading
        seasonInfoState.value = Resource.Loading
        playInfoState.value = Resource.Loading
        dubInfoFlow.value = Resource.Loading
        detailRecState.value = Resource.Loading
        captionCacheFlow.value = DetailUiState()
        episodeListState.value = PaidPreviewConstraint()
        playbackPositionState.value = 0L
        collectionStateFlow.value = CollectionUiState()
        // Season and episode numbering starts at 1, matching the initial values.
        currentSeason.value = 1
        browsingSeason.value = 1
        currentEpisode.value = 1
        sessionKey = ""
        currentStream = null
        hasCaptionSource = false
        autoPlayEnabled = false

        currentSelectId = ""
        currentResolution = ""
        subtitleSelectId = ""
        subtitleLanguageCode = ""
        seasonCache.clear()
        pendingEpisodeLoads.clear()
        lastPlayPositionMs = 0L
        autoPlayRunning = false
        lastAutoPlayTimestamp = 0L
    }

    fun getSubjectState(): StateFlow<Resource<BffSubjectInfo>> = subjectInfoFlow

    fun resolveStreamId(
        targetStream: StreamInfo,
        streams: List<BffStreamInfo>?
    ): String? {
        // Match a stream by id or by URL, so a stream whose id differs from the play-info list can
        // still be found through its URL.
        val matched = streams.orEmpty().firstOrNull {
            it.id == targetStream.id || it.url == targetStream.url
        }
        // Prefer the matched stream's id, then fall back to the target's own id; an empty result
        // from both means there is nothing to ask captions for.
        val resolvedId = matched?.id.orEmpty().ifBlank { targetStream.id.orEmpty() }
        // A blank id ends resolution with null after the failure is logged and reported at warning
        // level.
        if (resolvedId.isBlank()) {
            logStage(
                stage = "caption_stream_resolve_failed",
                fields = buildMap {
                    put("reason", "empty_stream_id")
                    put("target_stream_id", targetStream.id)
                    put("target_url_preview", describeUrl(targetStream.url))
                    put("raw_stream_count", streams.orEmpty().size)
                },
                level = "w"
            )
            reportSubtitlesIssue(
                stage = "caption_stream_resolve_failed",
                fields = buildMap {
                    put("reason", "empty_stream_id")
                    put("target_stream_id", targetStream.id)
                    put("target_url_preview", describeUrl(targetStream.url))
                    put("raw_stream_count", streams.orEmpty().size)
                },
                level = "w"
            )
            return null
        }
        // Resource streams are not served by the caption API
        if (resolvedId.startsWith("resource_")) {
            logStage(
                stage = "caption_stream_skip_resource",
                fields = buildMap {
                    put("stream_id", resolvedId)
                    put("reason", "resource_stream_not_support_caption_api")
                }
            )
            reportSubtitlesIssue(
                stage = "caption_stream_skip_resource",
                fields = buildMap {
                    put("stream_id", resolvedId)
                    put("reason", "resource_stream_not_support_caption_api")
                }
            )
            return null
        }
        // Log and report which path supplied the id: "play_info_stream_match" when a listed stream
        // matched, "target_stream_fallback" otherwise.
        logStage(
            stage = "caption_stream_resolved",
            fields = buildMap {
                put("stream_id", resolvedId)
                put("match_mode", if (matched != null) "play_info_stream_match" else "target_stream_fallback")
                put("target_stream_id", targetStream.id)
            }
        )
        reportSubtitlesIssue(
            stage = "caption_stream_resolved",
            fields = buildMap {
                put("stream_id", resolvedId)
                put(
                    "match_mode",
                    if (matched != null) "play_info_stream_match" else "target_stream_fallback"
                )
                put("target_stream_id", targetStream.id)
            }
        )
        return resolvedId
    }

    data class SubjectSessionRequest(
        val subjectId: String,
        val reloadToken: Long
    )
}
