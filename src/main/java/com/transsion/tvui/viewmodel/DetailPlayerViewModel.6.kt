package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.tvdata.bean.BffDetailRecData
import com.transsion.tvdata.bean.BffDubInfoData
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvdata.db.CollectionEntity
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.AppLogger
import repository.DetailRepository
import repository.HistoryRepository
import repository.SeasonRepository
import state.Resource
import java.util.concurrent.CancellationException

class DetailPlayerViewModel(
    private val repository: DetailRepository,
    private val subjectRepository: HistoryRepository,
    private val seasonRepository: SeasonRepository,
    private val resolutionManager: TvResolutionManager
) : ViewModel() {

    var currentStream : StreamInfo? = null

    private var isReleased = false

    private var lastProgressMs = 0L

    var activeSessionId: Long = 0L
        private set

    private var defaultSelectionApplied = false

    var hasCaptionSource: Boolean = false
        private set

    private var lastPlayPositionMs = 0L

    private var isPrepared = false

    val subjectInfoState: StateFlow<Resource<BffSubjectInfo>> = MutableStateFlow(Resource.Loading())

    private val _seasonInfoState = MutableStateFlow<Resource<BffSeasonInfoData>>(Resource.Loading())

    private val currentEpisode = MutableStateFlow(1)
    private val currentSeason = MutableStateFlow(1)
    val episodeIndex: StateFlow<Int> = currentSeason

    private val episodeIndexFlow = MutableStateFlow(0)

    val playInfoState: StateFlow<Resource<BffPlayInfoData>> = MutableStateFlow(Resource.Loading())

    private val _dubInfoFlow = MutableStateFlow<Resource<BffDubInfoData>>(Resource.Loading())

    private val _detailRecState = MutableStateFlow<Resource<BffDetailRecData>>(Resource.Loading())
    val detailRecState: StateFlow<Resource<BffDetailRecData>> = _detailRecState

    private val captionCacheFlow = MutableStateFlow(DetailUiState())

    private val _playbackPositionState = MutableStateFlow(0L)

    private var currentSubjectId: String = ""

    private var currentResolution: String = ""

    fun joinDubSubjectIds(currentSubjectId: String): String {
        val ids = mutableSetOf(currentSubjectId)
        // Dubs still loading or failed contribute nothing, so the result is just the current
        // subject id.
        val dubItems = (_dubInfoFlow.value as? Resource.Success)?.data?.items ?: emptyList()
        dubItems.forEach { item ->
            val id = item.subjectId?.trim()
            if (!id.isNullOrEmpty()) {
                ids.add(id)
            }
        }
        // Ids are wrapped in leading and trailing commas, e.g. subject "a" with dubs "b" and "a"
        // gives ",a,b,". Each id is then delimited on both sides, and the set drops duplicates
        // while keeping insertion order.
        return ids.joinToString(separator = ",", prefix = ",", postfix = ",")
    }

    fun createCollectionEntity(info: BffSubjectInfo, subjectId: String): CollectionEntity {
        return CollectionEntity(
            subjectId = subjectId,
            se = 0,
            ep = 0,
            subjectName = info.title,
            subjectCover = info.cover?.url ?: "",
            subjectImg = info.cover?.thumbnail ?: "",
            createTime = System.currentTimeMillis(),
            subjectType = info.subjectType,
            totalEpisode = info.totalEpisode
        )
    }

    private suspend fun loadDetailRecForSession(sessionId: Long, subjectId: String) {
        try {
            val res = repository.getDetailRec(subjectId, "1", 20)
            val data = res.data
            if (data != null) {
                // The session check runs only after the network call returns, because the user may
                // have switched subject or session while it was suspended; stale data must not
                // overwrite the newer state.
                if (!isActiveSession(sessionId, subjectId)) {
                    logStaleResponse("推荐响应", sessionId, subjectId)
                    return
                }
                _detailRecState.value = Resource.Success(data)
                AppLogger.info(TAG, "推荐列表加载成功: ${data.items?.size} 条")
            } else {
                if (!isActiveSession(sessionId, subjectId)) {
                    logStaleResponse("推荐空响应", sessionId, subjectId)
                    return
                }
                _detailRecState.value = Resource.Failure("推荐数据为空")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Errors from an outdated session are only logged, so they cannot replace the state of
            // the current session.
            if (!isActiveSession(sessionId, subjectId)) {
                logStaleResponse("推荐异常", sessionId, subjectId)
                return
            }
            _detailRecState.value = Resource.Failure(e.message, e)
            AppLogger.error(TAG, "加载推荐列表失败: ${e.message}")
        }
    }

    fun saveHistoryNow() {
        viewModelScope.launch {
            refreshVipStateAsync()
        }
    }

    private suspend fun loadDubInfoForSession(sessionId: Long, subjectId: String) {
        try {
            val res = repository.getDubInfo(subjectId)
            val data = res.data
            if (data != null) {
                // A dub list from an older session would feed wrong ids into joinDubSubjectIds, so
                // it is dropped here.
                if (!isActiveSession(sessionId, subjectId)) {
                    logStaleResponse("配音响应", sessionId, subjectId)
                    return
                }
                _dubInfoFlow.value = Resource.Success(data)
                AppLogger.info(TAG, "配音信息加载成功: ${data.items?.size} 种语言")
            } else {
                if (!isActiveSession(sessionId, subjectId)) {
                    logStaleResponse("配音空响应", sessionId, subjectId)
                    return
                }
                _dubInfoFlow.value = Resource.Failure("配音数据为空")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (!isActiveSession(sessionId, subjectId)) {
                logStaleResponse("配音异常", sessionId, subjectId)
                return
            }
            _dubInfoFlow.value = Resource.Failure(e.message, e)
            AppLogger.error(TAG, "加载配音信息失败: ${e.message}")
        }
    }

    fun selectEpisode(se: Int, ep: Int) {
        // Without a loaded subject there is no session to play into, so the call does nothing.
        if (currentSubjectId.isBlank()) return
        // Bumping the counter invalidates any pending selectSeason result, so a late season load
        // cannot override this episode choice.
        lastPlayPositionMs++
        defaultSelectionApplied = true
        // A manual episode switch always starts from position zero, not from saved progress.
        _playbackPositionState.value = 0L
        selectEpisodeInternal(se, ep)
        AppLogger.info(TAG, "切换到第 $se 季第 $ep 集")
        dispatchPlayLoad(
            activeSessionId,
            currentSubjectId,
            se,
            ep,
            0L,
            getPlaybackSubjectId()
        )
        triggerSeasonPagePreloadIfNeeded(se, ep, "manual_select_episode")
        prefetchNextSeason(activeSessionId, currentSubjectId, se, "manual_select_episode")
    }

    private suspend fun loadHistoryRestoreSnapshot(subjectId: String): HistoryRestoreSnapshot {
        return try {
            val history = subjectRepository.getHistory(subjectId)
            if (history != null) {
                // Without positive progress, the stored season and episode are ignored, and the
                // default selection is used instead.
                val hasProgress = history.progress > 0
                AppLogger.info(TAG, "找到播放历史: se=${history.se}, ep=${history.ep}, progress=${history.progress}ms/${history.totalDuration}ms, subtitleSelectId=${history.subtitleSelectId}, subtitleLanguageCode=${history.subtitleLanguageCode}")
                HistoryRestoreSnapshot(
                    if (hasProgress) history.progress else 0L,
                    if (hasProgress && history.se > 0) history.se else null,
                    if (hasProgress && history.ep > 0) history.ep else null,
                    history.subtitleSelectId,
                    history.subtitleLanguageCode
                )
            } else {
                AppLogger.info(TAG, "无播放历史，按默认逻辑加载")
                HistoryRestoreSnapshot(
                    0L,
                    null,
                    null,
                    "",
                    ""
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.error(TAG, "查询播放历史失败: ${e.message}")
            HistoryRestoreSnapshot(
                0L,
                null,
                null,
                "",
                ""
            )
        }
    }

    fun selectSeason(season: Int) {
        AppLogger.info(TAG, "切换剧集浏览季: S$season")
        if (currentSubjectId.isBlank()) return
        // lastPlayPositionMs is used as a selection counter here, not a position: each manual
        // selection increments it, and in-flight season loads compare against it.
        lastPlayPositionMs ++
        val selectionToken = lastPlayPositionMs
        hasCaptionSource = true
        currentSeason.value = season
        // Session and subject are captured before launching, so the load is tied to the state at
        // the time of the click.
        val sessionId = activeSessionId
        val subjectId = currentSubjectId
        viewModelScope.launch {
            val episodes = loadSeasonIndexAsync(sessionId, subjectId, season, "manual_browse_season", true)
            // A newer selection or another browsed season makes this result outdated
            if (selectionToken != lastPlayPositionMs || currentSeason.value != season) {
                AppLogger.info(TAG, "忽略过期切季浏览结果: season=$season, token=$selectionToken, latestToken=$lastPlayPositionMs")
                return@launch
            }

            if (episodes.isNullOrEmpty()) {
                AppLogger.warn(TAG, "切季后无可展示剧集: season=$season")
            }
        }
    }

    companion object {
        private const val TAG = "DetailPlayerVM"

        fun isMultiEpisodeType(subjectType: Int?): Boolean {
            // Only subject types 2 and 5 count as multi-episode. Any other value, including null,
            // does not.
            return subjectType == 2 || subjectType == 5
        }
    }
}
