package com.transsion.tvui.viewmodel

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import data.Resource
import repository.DetailRepository
import repository.SeasonRepository
import repository.SubjectRepository
import com.transsion.tvdata.bean.BffDubInfoData
import com.transsion.tvdata.bean.BffExtCaption
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import logging.AppLogger
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DetailPlayerViewModel(
    private val repository: DetailRepository,
    private val subjectRepository: SubjectRepository,
    private val seasonRepository: SeasonRepository,
    private val resolutionManager: TvResolutionManager
) : ViewModel() {
    /**
     * 运行一次详情会话：加载详情、恢复历史并落地默认选集。
     *
     * @param subjectId 详情 id
     */
    private suspend fun runSubjectSession(subjectId: String) = coroutineScope {
        // This must run before the collectors start, because they and every later step check
        // against the session id returned here.
        val sessionId = startNewSession(subjectId)
        AppLogger.info(TAG, "开始详情会话: subjectId=$subjectId, sessionId=$sessionId")

        // 启动独立 collectors
        launch {
            runSubjectInfoCollector(sessionId, subjectId)
        }

        launch {
            runSeasonInfoCollector(sessionId, subjectId)
        }

        // 主控流程（不需要返回值）
        val subject = loadPlayInfoAsync(sessionId, subjectId) ?: return@coroutineScope
        val entry = getSeasonCacheEntry(subjectId)
        val snapshot = loadSubjectInfoAsync(subjectId)

        // The session may have been replaced while the loads above suspended. Writing the history
        // or selection state now would mix data from two subjects.
        if (!isSessionCurrent(sessionId, subjectId)) {
            logSessionStart("历史恢复", sessionId, subjectId)
            return@coroutineScope
        }

        applySourceChange(snapshot, entry)

        // 非多集类型：更新状态并退出
        if (!isMultiEpisodeType(subject.subjectType)) {
            // Non-series subjects have no season or episode, so 0/0 is published. A cached entry's
            // position wins over the snapshot's.
            publishSelectionState(
                sessionId,
                subjectId,
                season = 0,
                episode = 0,
                resumePositionMs = entry?.resumePositionMs ?: snapshot.resumePositionMs
            )
            return@coroutineScope
        }

        // 加载 season 数据
        val season = loadSeasonInfoAsync(sessionId, subjectId) ?: return@coroutineScope

        // 更新 season 状态
        val selection = updateSeasonStateAsync(sessionId, subjectId, season, snapshot, entry) ?: return@coroutineScope

        // 应用资源选项
        val resource = applyResourceOptionAsync(sessionId, subjectId, selection) ?: return@coroutineScope

        // 检查是否被手动操作覆盖
        if (isAutoNext()) {
            AppLogger.info(TAG, "默认选集已被手动操作覆盖: subjectId=$subjectId, sessionId=$sessionId")
            return@coroutineScope
        }

        // 选择集
        selectEpisodeInternal(resource.season, resource.episode, !isFullscreen())

        // 更新最终状态
        publishSelectionState(
            sessionId,
            subjectId,
            resource.season,
            resource.episode,
            resource.resumePositionMs
        )

        logEpisodeSelection(sessionId, subjectId, resource.season, "initial_selection")
    }

    /**
     * 自动连播下一集。
     *
     * @param source 触发来源
     * @return true 表示已切到下一集
     */
    suspend fun autoPlayNextEpisodeIfAvailable(source: String): Boolean {
        if (!isCurrentSubjectSeries()) {
            AppLogger.info(TAG, "自动连播跳过：非剧集类型，source=$source")
            return false
        }
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime is monotonic, so wall-clock changes cannot open or close the window. A
        // call 800 ms after the last attempt is skipped, while one at 1300 ms passes.
        if (now - lastAutoPlayTimestamp < AUTO_PLAY_DEBOUNCE_MS) {
            AppLogger.info(
                TAG,
                "自动连播跳过：命中去重窗口，source=$source, delta=${now - lastAutoPlayTimestamp}ms"
            )
            return false
        }
        // An activeSessionId of 0 means no session was ever started, because startNewSession
        // increments the counter before assigning it, so real ids start at 1.
        if (currentSubjectId.isNullOrBlank() || activeSessionId <= 0L) {
            AppLogger.warn(
                TAG,
                "自动连播跳过：会话无效，source=$source, currentSubjectId=$currentSubjectId, activeSessionId=$activeSessionId"
            )
            return false
        }
        if (autoPlayRunning) {
            AppLogger.info(TAG, "自动连播跳过：已有连播任务进行中，source=$source")
            return false
        }
        // The timestamp is stamped before the lookup, so even a failed attempt with no next
        // episode opens a new 1200 ms debounce window.
        lastAutoPlayTimestamp = now
        // The flag is set before the first suspension point. A second call entering while this one
        // is suspended returns false instead of switching episodes twice.
        autoPlayRunning = true
        try {
            val next = findNextEpisode()
            if (next == null) {
                AppLogger.info(TAG, "自动连播结束：已无下一集，source=$source")
                return false
            }
            AppLogger.info(TAG, "自动连播命中下一集：source=$source, target=S${next.first} E${next.second}")
            selectEpisode(next.first, next.second)
            refreshDetailDataAfterAutoPlay(source, next.first, next.second)
            return true
        } finally {
            autoPlayRunning = false
        }
    }

    private companion object {
        const val TAG = "DetailPlayerVM"
        const val MULTI_EPISODE_SUBJECT_TYPE_TV_SERIES = 2
        const val MULTI_EPISODE_SUBJECT_TYPE_ANIME_SERIES = 5
        const val AUTO_PLAY_DEBOUNCE_MS = 1_200L

        /**
         * Only types 2 and 5 count as multi-episode. A null or any other type is treated as a
         * single item.
         */
        fun isMultiEpisodeType(subjectType: Int?): Boolean {
            return subjectType == MULTI_EPISODE_SUBJECT_TYPE_TV_SERIES ||
                subjectType == MULTI_EPISODE_SUBJECT_TYPE_ANIME_SERIES
        }
    }

    private val _subjectInfoFlow = MutableStateFlow<Resource<BffSubjectInfo>>(Resource.Loading())
    val subjectInfoFlow: StateFlow<Resource<BffSubjectInfo>> = _subjectInfoFlow.asStateFlow()

    private val _seasonInfoFlow = MutableStateFlow<Resource<BffSeasonInfoData>>(Resource.Loading())

    private val _currentSeason = MutableStateFlow<Int?>(null)
    val currentSeason: StateFlow<Int?> = _currentSeason.asStateFlow()

    private val _browsingSeason = MutableStateFlow<Int?>(null)

    private val _currentEpisode = MutableStateFlow<Int?>(null)

    private val _playInfoFlow: StateFlow<Resource<BffPlayInfoData>> =
        MutableStateFlow<Resource<BffPlayInfoData>>(Resource.Loading())

    private val _dubInfoFlow: StateFlow<Resource<BffDubInfoData>> =
        MutableStateFlow<Resource<BffDubInfoData>>(Resource.Loading())
    private val _captionCacheFlow = MutableStateFlow(DetailUiState())
    val captionCacheFlow: StateFlow<DetailUiState> = _captionCacheFlow.asStateFlow()

    private var currentSubjectId: String? = null
    private var currentResolution: String? = null
    private var activeSessionId: Long = 0L
    private var lastPositionMs: Long = 0L
    private var hasCaptionSource: Boolean = false
    private var lastAutoPlayTimestamp: Long = 0L
    private var autoPlayEnabled: Boolean = false
    private var defaultSelectionApplied: Boolean = false
    private var sessionSubjectId: String? = null
    private val _events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private var sessionCounter: Long = 0L
    private var currentStream: StreamInfo? = null
    private var autoPlayRunning: Boolean = false

    private fun isActiveSession(sessionId: Long, subjectId: String): Boolean {
        // The playback subject id is accepted as well as currentSubjectId, so results for the
        // subject still playing count as current even after the detail id changes.
        return activeSessionId == sessionId &&
                (subjectId == currentSubjectId || subjectId == getPlaybackSubjectId())
    }

    /**
     * 落库当前播放历史。
     */
    private suspend fun saveCurrentHistory() {
        // Nothing is saved until subject info has loaded successfully, because Loading or error
        // states give no subject to record.
        val currentSubject = (subjectInfoFlow.value as? Resource.Success)?.data ?: return
        val positionMs = PlayerHolder.getPositionMs()
        val durationMs = PlayerHolder.getDurationMs()
        val entity = buildHistoryEntity(currentSubject, positionMs, durationMs) ?: return
        persistHistoryEntity(entity)
    }

    /**
     * 创建新的详情 session，并清理上一轮遗留的临时选集状态。
     *
     * @param subjectId 新详情 id
     * @return 新生成的 session id
     */
    private fun startNewSession(subjectId: String): Long {
        // Ids are never reused within this ViewModel, so a stale coroutine holding an old id
        // always fails the isActiveSession and isSessionCurrent checks.
        sessionCounter += 1L
        activeSessionId = sessionCounter
        currentSubjectId = subjectId
        discardPendingAudioContext(subjectId)
        defaultSelectionApplied = false
        resetSessionState()
        // sessionSubjectId is set after resetSessionState, so the reset cannot clear the value
        // just assigned.
        sessionSubjectId = subjectId
        return activeSessionId
    }

    /**
     * 判断当前详情是否为多集类型。
     *
     * @return true 表示当前详情为多集类型
     */
    private fun isCurrentSubjectSeries(): Boolean {
        return isMultiEpisodeType((subjectInfoFlow.value as? Resource.Success)?.data?.subjectType)
    }

    /**
     * 详情切换前异步落库当前播放历史。
     */
    private fun saveHistoryBeforeSubjectSwitch() {
        val currentSubject = (subjectInfoFlow.value as? Resource.Success)?.data ?: return
        val positionMs = PlayerHolder.getPositionMs()
        val durationMs = PlayerHolder.getDurationMs()
        val entity = buildHistoryEntity(currentSubject, positionMs, durationMs) ?: return
        // The entity is built synchronously, before the subject switch replaces subjectInfoFlow.
        // Only the write is deferred.
        viewModelScope.launch {
            persistHistoryAsync(entity)
        }
    }

    /**
     * 拼装字幕样本日志文本。
     *
     * @param streamId 当前字幕对应的 stream id
     * @param captions 字幕列表
     * @return 字幕摘要文本
     */
    private fun describeStreamCaptions(
        streamId: String,
        captions: List<BffExtCaption>
    ): String {
        // At most three captions are formatted into the sample. An empty list gives an empty
        // sample with count 0.
        val sample = captions.take(3).joinToString(separator = "|") { caption ->
            formatCaptionLabel(caption)
        }
        return "stream_id=$streamId captions_count=${captions.size} captions_sample=$sample"
    }
}
