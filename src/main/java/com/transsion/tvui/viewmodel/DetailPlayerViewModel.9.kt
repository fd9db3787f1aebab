package com.transsion.tvui.viewmodel

import com.transsion.tvdata.bean.BffDubInfoData
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvdata.db.HistoryEntity
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvplayer.TvResolutionManager
import com.transsion.tvplayer.StreamInfo
import logging.AppLogger
import repository.BookmarkStore
import repository.DetailRepository
import repository.SubjectRepository
import state.ResourceState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

class DetailPlayerViewModel : ViewModel() {

    companion object {
        fun isMultiEpisodeType(subjectType: Int?): Boolean {
            // Only subject types 2 and 5 count as multi-episode, so history and dub switches keep
            // season and episode just for these.
            return subjectType == 2 || subjectType == 5
        }
    }

    private val repository: DetailRepository
    private val _subjectRepository: SubjectRepository
    private val bookmarkStore: BookmarkStore
    private val resolutionManager: TvResolutionManager

    private val subjectInfoState = MutableStateFlow<ResourceState<BffSubjectInfo>>(ResourceState.Loading)
    private val subjectInfoFlow: StateFlow<ResourceState<BffSubjectInfo>> = subjectInfoState.asStateFlow()

    private val seasonInfoState = MutableStateFlow<ResourceState<BffSeasonInfoData>>(ResourceState.Loading)
    private val seasonState: StateFlow<ResourceState<BffSeasonInfoData>> = seasonInfoState.asStateFlow()

    private val currentSeason = MutableStateFlow(1)
    private val currentEpisode = MutableStateFlow(1)

    private val playInfoFlow: StateFlow<ResourceState<BffPlayInfoData>>
    /**
     * One replayed value lets a collector that subscribes later still receive the latest caption
     * event.
     */
    private val captionEventFlow = MutableSharedFlow<PlayInfoEvent>(replay = 1, extraBufferCapacity = 1)
    private val captionEvents: SharedFlow<PlayInfoEvent> = captionEventFlow

    private val dubInfoFlow: StateFlow<ResourceState<BffDubInfoData>>
    /**
     * Replay of 1 lets a screen that subscribes after playback ends still see the end event.
     */
    private val endOfPlaybackEvents = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)

    private val collectionStateFlow = MutableStateFlow(CollectionUiState(null, false))
    private val collectionEventFlow: SharedFlow<VipPayState>

    var currentStream: StreamInfo? = null
    private var currentSubjectId: String = ""
    private var autoPlayEnabled = false
    private var autoPlayPending = false
    private var activeSessionId: Long = 0L
    private var collectionRunning = false

    private var durationMs: Long = 0L
    private var activeRequest: AudioSwitchRestoreContext? = null

    private var subtitleSelectId: String? = null
    private var subtitleLanguageCode: String? = null

    fun switchDubSession(newSubjectId: String, seekPositionMs: Long) {
        if (newSubjectId.isBlank()) return
        if (activeSessionId <= 0L) return
        if (currentSubjectId.isBlank()) return

        val player = PlayerHolder
        AppLogger.logger.debug(
            "DetailPlayerVM",
            "切配音前播放器快照: isPlaying=${player.isPlaying()}, " +
                "position=${player.getPositionMs()}ms, duration=${player.getDurationMs()}ms"
        )

        // Switching to the subject already playing would reload the same session for nothing, so
        // it returns early.
        if (newSubjectId == currentSubjectId) {
            AppLogger.logger.debug(
                "DetailPlayerVM",
                "切配音目标与当前作品一致，忽略: subjectId=$newSubjectId"
            )
            return
        }

        // Movies carry null season and episode, so the restore after reload does not try to jump
        // to an episode.
        val season = if (isCurrentSubjectSeries()) currentSeason.value else null
        val episode = if (isCurrentSubjectSeries()) currentEpisode.value else null
        // A negative seek is clamped to 0 and the restore starts from the beginning.
        val targetStartMs = seekPositionMs.coerceAtLeast(0L)
        // History is written while the current subject and position are still in place; after the
        // reload starts they belong to the new subject.
        saveHistoryBeforeSubjectSwitch()
        // The restore context is set before the reload, so the reloaded session can resume at the
        // same episode, position and subtitle.
        activeRequest = AudioSwitchRestoreContext(
            currentSubjectId,
            newSubjectId,
            season,
            episode,
            targetStartMs,
            subtitleSelectId,
            subtitleLanguageCode
        )
        AppLogger.logger.debug(
            "DetailPlayerVM",
            "切换配音触发会话重载: from=$currentSubjectId, to=$newSubjectId, se=$season, " +
                "ep=$episode, seek=${targetStartMs}ms, subtitleSelectId=$subtitleSelectId, " +
                "subtitleLanguageCode=$subtitleLanguageCode"
        )
        requestSubjectReload(newSubjectId)
    }

    fun buildHistoryEntity(subject: BffSubjectInfo, position: Long, duration: Long): HistoryEntity? {
        val subjectId = subject.subjectId ?: return null
        // A zero or negative position or duration writes no history, so an unstarted play leaves
        // no record.
        if (position <= 0 || duration <= 0) return null
        val subjectType = subject.subjectType
        // Single-episode types store season and episode as 0 and not the tracked values.
        val season = if (isMultiEpisodeType(subjectType)) currentSeason.value else 0
        val episode = if (isMultiEpisodeType(subjectType)) currentEpisode.value else 0
        val dubSubjectId = joinDubSubjectIds(subjectId)
        val selectId = subtitleSelectId
        val languageCode = subtitleLanguageCode

        return HistoryEntity(
            subjectId = subjectId,
            episode = episode,
            season = season,
            watchedAtMs = position,
            title = subject.title,
            coverUrl = subject.cover?.url,
            coverThumbnail = subject.cover?.thumbnail,
            updatedAtMs = System.currentTimeMillis(),
            durationMs = duration,
            subjectType = subject.subjectType,
            totalEpisode = subject.totalEpisode,
            dubSubjectIds = dubSubjectId,
            subtitleSelectId = selectId,
            subtitleLanguageCode = languageCode
        )
    }

    suspend fun loadSeasonInfoForSession(
        sessionId: Long,
        subjectId: String
    ): BffSeasonInfoData? {
        try {
            val data = repository.fetchSeasons(subjectId).data
            if (data != null && !data.seasons.isNullOrEmpty()) {
                updateSeasonStates(data.seasons ?: emptyList())
                // A response for a session or subject that is no longer active must not overwrite
                // the state of the current one.
                if (!isActiveSession(sessionId, subjectId)) {
                    logStaleResponse("季信息响应", sessionId, subjectId)
                    return null
                }
                seasonInfoState.value = ResourceState.Success(data)
                AppLogger.logger.debug("DetailPlayerVM", "季信息加载成功: ${data.seasons?.size ?: "null"} 季")
                return data
            }
            if (!isActiveSession(sessionId, subjectId)) {
                logStaleResponse("季信息空响应", sessionId, subjectId)
                return null
            }
            seasonInfoState.value = ResourceState.Failure("季信息数据为空")
            return null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (!isActiveSession(sessionId, subjectId)) {
                logStaleResponse("季信息异常", sessionId, subjectId)
                return null
            }
            seasonInfoState.value = ResourceState.Failure(e.message, e)
            AppLogger.logger.error("DetailPlayerVM", "加载季信息失败: ${e.message}")
            return null
        }
    }

    fun toggleCollection() {
        val currentSubject = (subjectInfoState.value as? ResourceState.Success<BffSubjectInfo>)?.data ?: return
        val subjectId = currentSubject.subjectId ?: return
        // Only one collection write runs at a time; taps during a write are dropped.
        if (collectionRunning) return
        collectionRunning = true
        val state = collectionStateFlow.value
        val currentlyInCollection = state.isInCollection
        val next = CollectionUiState(subjectId, isInCollection = !currentlyInCollection)
        // The UI flips at once, before the database write finishes; a failure restores the old
        // value below.
        collectionStateFlow.value = next

        viewModelScope.launch {
            val result = runCatching {
                val entity = toCollectionEntity(currentSubject, subjectId)
                if (currentlyInCollection) {
                    bookmarkStore.insert(entity)
                } else {
                    bookmarkStore.delete(entity)
                }
            }
            // The flag is cleared whether the write succeeded or failed, so the next toggle is
            // allowed either way.
            collectionRunning = false
            if (result.isSuccess) {
                toastEvents.tryEmit(
                    if (currentlyInCollection) VipPayState.Removed else VipPayState.Added
                )
            }
            result.onFailure {
                AppLogger.logger.warn("DetailPlayerVM", "tv_collection 写库失败: ${it.message.orEmpty()}")
                // The rollback restores the state captured before the flip, not whatever the flow
                // holds now.
                collectionStateFlow.value = CollectionUiState(subjectId, currentlyInCollection)
                toastEvents.tryEmit(VipPayState.Failed)
            }
        }
    }

    fun extractErrorMessage(throwable: Throwable): String {
        // Reads response().errorBody().string() by reflection when the error carries an HTTP response.
        val messageByBody = runCatching {
            // Any throwable with a no-argument response() method is probed this way; a missing
            // method, null or exception ends up as null.
            val responseMethod = throwable.javaClass.methods.firstOrNull { it.name == "response" && it.parameterCount == 0 }
            val response = responseMethod?.invoke(throwable)
            val bodyMethod = response?.javaClass?.methods?.firstOrNull { it.name == "errorBody" && it.parameterCount == 0 }
            val body = bodyMethod?.invoke(response)
            val stringMethod = body?.javaClass?.methods?.firstOrNull { it.name == "string" && it.parameterCount == 0 }
            (stringMethod?.invoke(body)?.toString())
        }.getOrNull()

        // An empty or blank body falls back to the throwable's message, and a null message gives
        // an empty string.
        return messageByBody.orEmpty().ifBlank { throwable.message.orEmpty() }
    }

    fun switchResolution(resolution: String) {
        if (resolution.isBlank()) {
            // A blank resolution is reported and ignored, leaving the current stream playing.
            reportVideoAudioQualityIssue(
                "resolution_switch_skip_blank",
                mapOf("reason" to "resolution_blank"),
                "w"
            )
            return
        }
        val stream = findStreamByResolution(resolution)
        // An unknown resolution is reported with the number of playable resources and the stream
        // is left unchanged.
        if (stream == null) {
            reportVideoAudioQualityIssue(
                "resolution_switch_target_missing",
                mapOf(
                    "target_resolution" to resolution,
                    "playable_count" to getPlayableResources().size
                ),
                "w"
            )
            return
        }
        reportVideoAudioQualityIssue(
            "resolution_switch_target_hit",
            mapOf("target_resolution" to resolution, "stream_id" to stream.streamId)
        )
        switchToStream(stream)
    }

    fun triggerSeasonPagePreloadIfNeeded(
        season: Int,
        anchorEpisode: Int,
        reason: String
    ) {
        val episodes = getEpisodeNumbers(season)
        val index = episodes.indexOf(anchorEpisode)
        if (index < 0) return
        // Preload once the anchor is within the last five loaded episodes.
        val remaining = episodes.lastIndex - index
        if (remaining <= 5 && isSeasonEnabled(season)) {
            // Session and subject are captured now, so the async load can tell whether the user
            // has switched by the time it returns.
            val sessionId = activeSessionId
            val subjectId = currentSubjectId
            if (subjectId.isBlank()) return
            viewModelScope.launch {
                loadSeasonIndexAsync(sessionId, subjectId, season, reason)
            }
        }
    }

}
