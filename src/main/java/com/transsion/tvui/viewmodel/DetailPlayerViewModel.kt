package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffDetailRecData
import com.transsion.tvdata.bean.BffDubInfoData
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffResourceInfo
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffStreamInfo
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvdata.db.HistoryEntity
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.u_2
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import logging.AppLogger
import resource.Resource

class DetailPlayerViewModel : ViewModel() {

    /**
     * reloadToken lets the same subjectId be requested again as a new session. Without it an equal
     * request would not re-emit from a StateFlow.
     */
    data class SubjectSessionRequest(
        val subjectId: String,
        val reloadToken: Long,
    )

    private var currentStream: StreamInfo? = null
    private var playbackStarted: Boolean = false
    private var playerPrepared: Boolean = false
    private var playbackJob: Job? = null
    private var restoringProgress: Boolean = false
    private var resumePositionMs: Long = 0L
    private var playRequestTimeMs: Long = 0L
    private var firstFrameTimeMs: Long = 0L
    private var watchedDurationMs: Long = 0L
    private var detailVisible: Boolean = false
    private var playerInBackground: Boolean = false
    private var activeSessionId: Long = 0L
    private var pendingPlaybackTarget: PlaybackTarget? = null

    private val repository = TvServiceLocator.getPlayerRepository()
    private val subjectRepository = TvServiceLocator.getSubjectRepository()
    private val seasonRepository = TvServiceLocator.getSeasonRepository()
    private val resolutionManager = TvResolutionManager()

    private val _subjectInfoState = MutableStateFlow<Resource<BffSubjectInfo>>(Resource.Loading)
    val subjectInfoFlow: StateFlow<Resource<BffSubjectInfo>> = _subjectInfoState.asStateFlow()

    private val _seasonInfoState = MutableStateFlow<Resource<BffSeasonInfoData>>(Resource.Loading)
    val seasonState: StateFlow<Resource<BffSeasonInfoData>> = _seasonInfoState.asStateFlow()

    /**
     * Season and episode numbers start at 1, not 0.
     */
    private val _currentSeason = MutableStateFlow(1)
    val currentSeasonFlow: StateFlow<Int> = _currentSeason.asStateFlow()
    private val _browsingSeason = MutableStateFlow(1)
    val episodeIndexFlow: StateFlow<Int> = _browsingSeason.asStateFlow()

    private val _currentEpisode = MutableStateFlow(1)
    val resolutionFlow: StateFlow<Int> = _currentEpisode.asStateFlow()

    private val _playInfoState = MutableStateFlow<Resource<BffPlayInfoData>>(Resource.Loading)
    val playInfoFlow: StateFlow<Resource<BffPlayInfoData>> = _playInfoState.asStateFlow()

    /**
     * This flow has a one-slot buffer and the default suspend policy, so a second emit before
     * collection suspends the sender instead of dropping.
     */
    private val _captionEvents = MutableSharedFlow<PlayInfoEvent>(extraBufferCapacity = 1)
    val captionEvents: SharedFlow<PlayInfoEvent> = _captionEvents

    private val _dubInfoState = MutableStateFlow<Resource<BffDubInfoData>>(Resource.Loading)
    val dubInfoFlow: StateFlow<Resource<BffDubInfoData>> = _dubInfoState.asStateFlow()

    private val _detailRecState = MutableStateFlow<Resource<BffDetailRecData>>(Resource.Loading)
    val detailRecFlow: StateFlow<Resource<BffDetailRecData>> = _detailRecState.asStateFlow()

    private val _captionCache = MutableStateFlow(DetailUiState())
    val captionCache: StateFlow<DetailUiState> = _captionCache.asStateFlow()

    private val _progressFlow = MutableStateFlow(PaidPreviewConstraint())
    val progressFlow: StateFlow<PaidPreviewConstraint> = _progressFlow.asStateFlow()

    /**
     * Holds one pending signal and drops the older one on overflow, so tryEmit never suspends and
     * a slow collector sees only the latest pulse.
     */
    private val _eventFlow = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val eventFlow: SharedFlow<Unit> = _eventFlow

    // ============ 历史/追剧状态 ============
    private val _historyFlow = MutableStateFlow(CollectionUiState())
    val historyFlow: StateFlow<CollectionUiState> = _historyFlow.asStateFlow()

    /**
     * Up to four events can wait for a collector. Beyond that the oldest is dropped rather than
     * blocking the sender.
     */
    private val _collectionEventFlow = MutableSharedFlow<VipPayState>(
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val collectionEventFlow: SharedFlow<VipPayState> = _collectionEventFlow

    // ============ 播放状态 ============

    private val reloadTokenState = MutableStateFlow(0L)
    private var currentSubjectId: String = ""
    private var detailSubjectId: String = ""
    private val subjectSessionState = MutableStateFlow<SubjectSessionRequest?>(null)
    /**
     * Only the newest load request is kept. A burst of requests made before the collector runs
     * collapses to the last one.
     */
    private val commandEvents = MutableSharedFlow<PlaybackLoadRequest>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val seasonEpisodeWindows: MutableMap<Int, SeasonEpisodeWindow> = mutableMapOf()
    private val pendingSeasonEpisodeLoads: MutableMap<Int, u_2<List<Int>>> = mutableMapOf()

    internal var currentResolution: String = ""
    internal var currentDubs: String = ""
    internal var subtitleSelectId: String = ""
    internal var subtitleLanguageCode: String = ""

    /**
     * Seeded from the VIP status at construction so the value is correct before the first emission
     * of the observer below.
     */
    private var autoPlayEnabled: Boolean = TvServiceLocator.isVip()

    /**
     * The observers start in the constructor, so flows like commandEvents have collectors as early
     * as possible.
     */
    init {
        observeSubjectSessions()
        observePlaybackLoads()
        observeVipState()
    }

    /**
     * collectLatest cancels handling of a stale value when a new status arrives. Collection ends
     * with viewModelScope.
     */
    private fun observeVipState() {
        viewModelScope.launch {
            TvServiceLocator.observeVip().collectLatest { isVip ->
                autoPlayEnabled = isVip
            }
        }
    }

    /** Streams take precedence; resources are used only when no stream is available. */
    fun getPlayableStreams(): List<StreamInfo> {
        val streams = mapStreamsToPlayerStreams(getStreamsFromPlayInfo())
        if (streams.isNotEmpty()) {
            return streams
        }
        return mapResourcesToStreams(getResourcesFromPlayInfo())
    }

    fun getSelectedQuality(): String {
        return selectedQuality()
    }

    fun buildPaidPreviewConstraint(positionMs: Long): PaidPreviewConstraint {
        return computePaidPreviewConstraint(positionMs)
    }

    /**
     * Gives an empty list while play info is still Loading or has failed, so callers never need to
     * check the Resource state.
     */
    private fun getStreamsFromPlayInfo(): List<BffStreamInfo> {
        return (_playInfoState.value as? Resource.Success)
            ?.data
            ?.streams ?: emptyList()
    }

    private fun getResourcesFromPlayInfo(): List<BffResourceInfo> {
        return (_playInfoState.value as? Resource.Success)
            ?.data
            ?.resources ?: emptyList()
    }

    /**
     * Splits a comma list, trims each entry and drops one trailing "p" or "P". For example, "
     * 720p, 1080P,720" becomes ["720", "1080"]. Blank entries are dropped and only the first copy
     * of a repeat is kept. A null input gives an empty list.
     */
    private fun parseResolutions(resolutions: String?): List<String> {
        return resolutions
            ?.split(",")
            ?.map { it.trim().removeSuffix("p").removeSuffix("P") }
            ?.filter { it.isNotBlank() }
            ?.distinct()
            ?: emptyList()
    }

    companion object {
        /**
         * Only subject types 2 and 5 count as episodic. Null and every other value return false.
         */
        fun isEpisodicSubjectType(subjectType: Int?): Boolean {
            return subjectType == 2 || subjectType == 5
        }
    }

    /**
     * A failed save is logged and swallowed, so callers carry on even when history is not stored.
     * A thrown Exception never reaches the caller, but cancellation is also an Exception and is
     * swallowed too.
     */
    private suspend fun persistHistoryEntity(entity: HistoryEntity) {
        try {
            subjectRepository.saveHistory(entity)
            AppLogger.info(
                "DetailPlayerVM",
                "保存播放历史: subjectId=${entity.subjectId}, se=${entity.se}, ep=${entity.ep}, progress=${entity.progress}ms, dubs=${entity.dubs}, subtitleSelectId=${entity.subtitleSelectId}, subtitleLanguageCode=${entity.subtitleLanguageCode}",
            )
        } catch (e: Exception) {
            AppLogger.error("DetailPlayerVM", "保存播放历史失败: ${e.message}")
        }
    }
}
