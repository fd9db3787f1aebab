/*
 * Loads and plays a subject on a TV detail screen. Subject details, dubs, recommendations,
 * seasons, paged episode lists and play info come from repositories and are published as
 * StateFlows and SharedFlows. requestSubjectReload feeds subjectSessionState, and each session
 * gets a fresh id from startNewSession; isActiveSession drops any async result that arrives after
 * a newer session exists. runSubjectSession picks the first episode and calls dispatchPlayLoad,
 * whose PlayRequest travels on commandEvents to handlePlaybackLoad. loadPlayInfo turns a request
 * into streams for playStream and then captions. A paid-preview limit is recomputed on every
 * progress update and can fire a one-shot pay prompt.
 */
package com.transsion.tvui.viewmodel

import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.baselib.helper.FeedbackApiLogHelper
import com.transsion.baselib.helper.FeedbackIssueLogHelper
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffDetailRecData
import com.transsion.tvdata.bean.BffDubInfoData
import com.transsion.tvdata.bean.BffExtCaption
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffResourceInfo
import com.transsion.tvdata.bean.BffSeasonInfo
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffStreamInfo
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvdata.bean.BffSubjectResource
import com.transsion.tvdata.db.CollectionEntity
import com.transsion.tvdata.db.HistoryEntity
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvplayer.PlayerParams
import com.transsion.tvplayer.StreamFormat
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import config.TrialConfig
import logging.AppLogger
import resource.Resource

// View model that drives the detail player screen.
class DetailPlayerViewModel : ViewModel() {

    /**
     * The reload token makes two requests for the same subject unequal. subjectSessionState is a
     * StateFlow, which skips values equal to its current one, so without the token a second reload
     * of the same subject would never reach the collector.
     */
    data class SubjectSessionRequest(
        val subjectId: String,
        val reloadToken: Long,
    )

    /**
     * Holds the stream last handed to the player by playStream or switchStream, already carrying
     * the subject's VIP flag. isEpisodeLocked treats a VIP stream as restricted, and
     * getSelectedQuality reads its resolution from here. resetSessionState sets it back to null.
     */
    private var currentStream: StreamInfo? = null
    /** 每次下发新的播放请求时复位。 */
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
    /** 当前会话 id，随分页加载请求一起传递。 */
    private var activeSessionId: Long = 0L

    internal val repository = TvServiceLocator.getPlayerRepository()
    private val subjectRepository = TvServiceLocator.getSubjectRepository()
    private val seasonRepository = TvServiceLocator.getSeasonRepository()
    /** 分辨率管理：从候选播放流中挑选默认流。 */
    private val resolutionManager = TvResolutionManager()

    /**
     * Starts as Loading and returns to Loading in resetSessionState. loadSubjectInfoForSession
     * writes Success or Failure here, but only after isActiveSession confirms the response still
     * belongs to the running session.
     */
    private val _subjectInfoState = MutableStateFlow<Resource<BffSubjectInfo>>(Resource.Loading)
    /** 外部可观察的 SubjectInfo 状态流。 */
    val subjectInfoFlow: StateFlow<Resource<BffSubjectInfo>> = _subjectInfoState.asStateFlow()

    /**
     * Apart from the fetched season list, updateSeasonEpisodes replaces one season's allEp here
     * with the merged, sorted episode numbers after every page load. getEpisodeNumbers and
     * everything built on it therefore read paging progress from this flow, not from seasonCache.
     */
    private val _seasonInfoState = MutableStateFlow<Resource<BffSeasonInfoData>>(Resource.Loading)
    /** 分页后的季展示状态：由预加载/按页加载后的分集集合驱动。 */
    val seasonState: StateFlow<Resource<BffSeasonInfoData>> = _seasonInfoState.asStateFlow()

    /**
     * Season of the episode being played. applySelection writes it, and isEpisodeLocked and
     * buildHistoryEntity read it through their aliases.
     */
    private val _currentSeason = MutableStateFlow(1)
    val currentSeasonFlow: StateFlow<Int> = _currentSeason.asStateFlow()
    /**
     * Season whose episode list the user is browsing; selectSeason can move it away from the
     * played season. episodeIndexFlow exposes this browsing season number.
     */
    private val _browsingSeason = MutableStateFlow(1)
    val episodeIndexFlow: StateFlow<Int> = _browsingSeason.asStateFlow()

    /**
     * Episode number being played, written by applySelection. resolutionFlow exposes this episode
     * number.
     */
    private val _currentEpisode = MutableStateFlow(1)
    val resolutionFlow: StateFlow<Int> = _currentEpisode.asStateFlow()

    private val _playInfoState = MutableStateFlow<Resource<BffPlayInfoData>>(Resource.Loading)
    /** BFF Play Info 状态流 */
    val playInfoFlow: StateFlow<Resource<BffPlayInfoData>> = _playInfoState.asStateFlow()

    /**
     * Carries PlayInfoEvent requests from playStream to the player. It has one extra buffer slot
     * and the default suspend overflow, so tryEmit returns false only when a collector is present
     * and the slot is still occupied. With no collector at all, the event is dropped and tryEmit
     * still reports true.
     */
    private val _captionEvents = MutableSharedFlow<PlayInfoEvent>(extraBufferCapacity = 1)
    val captionEvents: SharedFlow<PlayInfoEvent> = _captionEvents

    private val _dubInfoState = MutableStateFlow<Resource<BffDubInfoData>>(Resource.Loading)
    /** 配音信息状态流 */
    val dubInfoFlow: StateFlow<Resource<BffDubInfoData>> = _dubInfoState.asStateFlow()

    private val _detailRecState = MutableStateFlow<Resource<BffDetailRecData>>(Resource.Loading)
    val detailRecFlow: StateFlow<Resource<BffDetailRecData>> = _detailRecState.asStateFlow()

    /**
     * 字幕状态：按 subjectId 与 streamId 记录当前字幕列表。
     */
    private val _captionCache = MutableStateFlow(DetailUiState())
    val captionCache: StateFlow<DetailUiState> = _captionCache.asStateFlow()

    /**
     * Holds the paid-preview constraint last computed by updatePlaybackProgress. The default
     * instance means no limit applies to the current episode.
     */
    private val _progressFlow = MutableStateFlow(PaidPreviewConstraint())
    val progressFlow: StateFlow<PaidPreviewConstraint> = _progressFlow.asStateFlow()

    /**
     * The pay prompt signal, emitted by updatePlaybackProgress when the preview limit is reached.
     * With one slot and DROP_OLDEST, tryEmit never fails; a prompt that has not been consumed is
     * replaced instead of queued.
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
     * Carries the results of toggleCollection writes. Four slots with DROP_OLDEST keep the newest
     * events if the UI falls behind, and tryEmit never fails.
     */
    private val _collectionEventFlow = MutableSharedFlow<CollectionEvent>(
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val collectionEventFlow: SharedFlow<CollectionEvent> = _collectionEventFlow

    // ============ 播放状态 ============

    private val reloadTokenState = MutableStateFlow(0L)
    // ---------------------------------------------------------------
    // 内部状态：当前 subjectId
    // ---------------------------------------------------------------
    private var currentSubjectId: String = ""
    private var detailSubjectId: String = ""
    /**
     * Holds the latest reload request and stays null until the first requestSubjectReload.
     * observeSubjectSessions collects it with collectLatest, so a new request cancels the handling
     * of the previous one.
     */
    private val subjectSessionState = MutableStateFlow<SubjectSessionRequest?>(null)
    /**
     * Carries play-load commands from dispatchPlayLoad. With one slot and DROP_OLDEST, tryEmit
     * always succeeds, and a command not yet taken is replaced by the newer one.
     * observePlaybackLoads uses collectLatest, which also cancels a load already running when a
     * new command arrives.
     */
    private val commandEvents = MutableSharedFlow<PlayRequest>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * restoreSubtitleSelection stores the restored subtitle language code in this field.
     * buildTvPlayerParams passes it as the second PlayerParams argument when it is not blank.
     */
    internal var currentResolution: String = ""
    internal var currentDubs: String = ""
    /**
     * The current subtitle choice, trimmed by updateSubtitleSelection. It is written into history
     * entities and into the audio-switch context, so a dub switch and a later visit keep the same
     * subtitle.
     */
    internal var subtitleSelectId: String = ""
    internal var subtitleLanguageCode: String = ""

    /**
     * Member flag, seeded from TvServiceLocator.isVip() and updated by applyVipState. isMember
     * returns it, and while it is true isEpisodeLocked lifts every preview limit.
     */
    private var autoPlayEnabled: Boolean = TvServiceLocator.isVip()

    /** 当前播放流缓存。 */
    private var _currentStream: StreamInfo? = null

    private var subtitlesLoaded: Boolean = false

    /**
     * This and the other private aliases below refer to the same flow objects declared above. A
     * write through any alias therefore updates the state that every public view of that flow
     * exposes.
     */
    private val _subjectInfoFlow = _subjectInfoState

    private val _seasonState = _seasonInfoState

    /** 当前播放的季（默认1） */
    val currentSeason = _currentSeason

    /** 当前播放的集 */
    val currentEpisode = _currentEpisode

    private val _playInfoFlow = _playInfoState

    /** 播放请求事件（播放流 + 起播位置） */
    val captionEventFlow = _captionEvents

    private val _dubInfoFlow = _dubInfoState


    private var lastPlaybackPositionMs: Long = 0L

    private val subjectInfoState = _subjectInfoState

    private val seasonInfoState = _seasonInfoState

    private val browsingSeason = _browsingSeason

    private val playInfoState = _playInfoState

    private val dubInfoState: StateFlow<Resource<BffDubInfoData>> = dubInfoFlow

    internal val captionCacheFlow = _captionCache

    /**
     * Alias of the paid-preview flow; resetSessionState clears the constraint through it.
     */
    private val episodeListState = _progressFlow
    /**
     * Alias of _historyFlow, which holds the collection (My List) state: the subject id and
     * whether it is saved.
     */
    private val collectionStateFlow = _historyFlow
    /**
     * Resume position of the latest dispatched load. dispatchPlayLoad sets it, while
     * selectEpisode, resetSeekPosition and resetSessionState set it back to 0.
     */
    private val playbackPositionState = MutableStateFlow(0L)

    /**
     * Paging state per season number. updateSeasonStates rebuilds it when season info arrives,
     * resetSessionState clears it, and loadNextEpisodePageForSeason mutates its entries in place.
     * isEnabled reads isHasMore from it.
     */
    private val seasonCache = mutableMapOf<Int, SeasonEpisodePageCache>()

    /**
     * SystemClock.elapsedRealtime stamp of the last accepted auto-play attempt.
     * autoPlayNextEpisodeIfAvailable compares it with AUTO_PLAY_DEBOUNCE_MS.
     */
    private var lastAutoPlayTimestamp: Long = 0L
    /**
     * Caption loading job. requestCaptionsForStream cancels the previous job before starting a new
     * one, and stopLoading, resetSessionState and onCleared cancel it too.
     */
    private var loadJob: Job? = null
    private var autoPlayRunning: Boolean = false
    /**
     * Used as a selection counter: selectEpisode and selectSeason increment it. selectSeason drops
     * a season load result when the counter has moved while the load was waiting.
     */
    private var lastPlayPositionMs: Long = 0L
    private var detailRequested: Boolean = false
    private var detailRequestTimeMs: Long = 0L

    private var sessionKey: String = ""
    private var currentSelectId: String = ""

    var isPlaybackStarted = false
    private val _subjectInfo = _subjectInfoState
    val subjectInfo: StateFlow<Resource<BffSubjectInfo>> = _subjectInfo.asStateFlow()
    private val _seasonInfo = _seasonInfoState

    val playInfo: StateFlow<Resource<BffPlayInfoData>> = playInfoFlow

    val paidPreviewConstraint: StateFlow<PaidPreviewConstraint> = progressFlow

    var subtitleSelectIdHint: String? = null

    private val _seasonInfoFlow = _seasonInfoState

    private val _captionCacheFlow = _captionCache

    private var lastPositionMs: Long = 0L

    /**
     * selectEpisode sets this flag when the user picks an episode, and startNewSession clears it.
     * runSubjectSession checks it just before applying its own initial choice, so a manual pick
     * made during loading is kept.
     */
    private var defaultSelectionApplied: Boolean = false
    private var sessionSubjectId: String? = null
    private val _events = _eventFlow
    /**
     * Source of session ids; each new session adds one. The first session is 1, and callers treat
     * ids of 0 or below as no session.
     */
    private var sessionCounter: Long = 0L

    private var isReleased = false

    private var lastProgressMs = 0L

    var hasCaptionSource: Boolean = false
        private set

    private var isPrepared = false

    val episodeIndex: StateFlow<Int> = currentSeason

    val detailRecState: StateFlow<Resource<BffDetailRecData>> = _detailRecState

    private val _playbackPositionState = playbackPositionState

    /** 按季缓存分页加载状态：season -> 状态。 */
    private val seasonEpisodePageCache = seasonCache

    // In-flight episode page loads per season; concurrent callers await the same result.
    private val pagePendingEpisodeLoads = mutableMapOf<Int, CompletableDeferred<List<Int>?>>()

    private val _playInfo = _playInfoState

    private val _currentSeasonNo = _currentSeason

    val currentSeasonNo: StateFlow<Int> = _currentSeasonNo.asStateFlow()

    /**
     * Applies the episode lock rule to the loaded subject. While subject info is not Success it
     * passes null, and for null isEpisodeLocked always returns false.
     */
    val isCurrentSubjectRestricted: Boolean
        get() {
            val subject = (subjectInfo.value as? Resource.Success<BffSubjectInfo>)?.data
            return isEpisodeLocked(subject)
        }

    private val _currentEpisodeNo = _currentEpisode

    val dubInfo: StateFlow<Resource<BffDubInfoData>> = dubInfoFlow



    private val _playbackPositionMs = playbackPositionState

    private val _playCommandEvents = commandEvents

    private var autoPlayPending = false

    private var playerInitialized = false

    private var prefetchRequestSeq: Long = 0L

    private val bookmarkStore = seasonRepository

    private val endOfPlaybackEvents = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)

    /**
     * Guards toggleCollection so that only one collection write runs at a time; a toggle made
     * during a write is ignored.
     */
    private var collectionRunning = false

    private var durationMs: Long = 0L
    /**
     * Audio-switch context stored by switchDubSession. It waits here until the session of its
     * target subject consumes it, or until startNewSession discards it for a different subject.
     */
    private var activeRequest: AudioSwitchRestoreContext? = null

    private val pendingEpisodeLoads = pagePendingEpisodeLoads

    // 最近一次非空的字幕语言代码
    private var preferredSubtitleLanguageCode = ""

    private val captionCacheState = _captionCache

    private val paidPreviewState = _progressFlow
    private val vipPayEvent = _eventFlow
    private val historyResumeEventFlow = _collectionEventFlow
    private val playbackProgressState = playbackPositionState

    private val _playRequestFlow = commandEvents

    /**
     * getPlaybackSubjectId prefers this id when it is not blank and otherwise falls back to
     * currentSubjectId.
     */
    private var currentSubjectId2: String = ""

    /**
     * Incremented on each requestSubjectReload, so that successive requests are distinct values.
     */
    private var subjectReloadToken = 0L

    /**
     * Latch for the pay prompt. updatePlaybackProgress sets it when it emits the prompt, so the
     * prompt fires once each time the limit is reached. It is cleared whenever no limit applies,
     * and also by resetResumePosition and resetSessionState.
     */
    private var autoPlayEnabled2 = false

    // 最近一次非空的字幕选择 ID
    private var preferredSubtitleSelectId = ""

    private var audioSwitchRestoreContext: AudioSwitchRestoreContext? = null

    private var currentSubjectId3: String = ""

    private var autoPlayHandled = false

    /**
     * All three collectors run in viewModelScope for the view model's whole life and are cancelled
     * when it is cleared.
     */
    init {
        observeSubjectSessions()
        observePlaybackLoads()
        observeVipState()
    }

    /**
     * collectLatest cancels an unfinished handleVipState call when a newer VIP value arrives.
     */
    private fun observeVipState() {
        viewModelScope.launch {
            TvServiceLocator.observeVip().collectLatest { isVip ->
                handleVipState(isVip)
            }
        }
    }

    /** Streams take precedence; resources are used only when no stream is available. */
    fun getPlayableStreams(): List<StreamInfo> {
        // Both paths read the current play info. When play info is not Success, both lists are
        // empty and the result is an empty list.
        val streams = buildStreams(getStreamsFromPlayInfo())
        if (streams.isNotEmpty()) {
            return streams
        }
        return buildResourceStreams(getResourcesFromPlayInfo())
    }

    /**
     * Returns an empty string until a stream has been played or switched in this session.
     */
    fun getSelectedQuality(): String {
        return currentStream?.resolution.orEmpty()
    }

    /**
     * Delegates to updatePlaybackProgress, so besides returning the constraint it publishes it and
     * may emit the pay prompt.
     */
    fun buildPaidPreviewConstraint(positionMs: Long): PaidPreviewConstraint {
        return updatePlaybackProgress(positionMs)
    }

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
     * Splits on commas, trims each part and strips one trailing p or P, then drops blanks and
     * duplicates. Example: "1080p, 720P,720" gives ["1080", "720"], and null gives an empty list.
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
         * Performs the same test as isMultiEpisodeType, written with the literal type values.
         */
        fun isEpisodicSubjectType(subjectType: Int?): Boolean {
            return subjectType == 2 || subjectType == 5
        }

        const val MULTI_EPISODE_SUBJECT_TYPE_TV_SERIES = 2
        const val MULTI_EPISODE_SUBJECT_TYPE_ANIME_SERIES = 5
        /**
         * Minimum gap between two accepted auto-play attempts. It is measured against
         * SystemClock.elapsedRealtime, so changes to the wall clock do not affect it.
         */
        const val AUTO_PLAY_DEBOUNCE_MS = 1_200L

        /**
         * 判定是否属于多集类型。
         *
         * Only types 2 and 5 count as multi-episode. A null or any other type is treated as a
         * single item.
         * Only TV and education are treated as having multiple episodes. Short TV and movies are
         * not.
         */
        // Subject types 2 and 5 are the ones that come with seasons and episodes.
        fun isMultiEpisodeType(subjectType: Int?): Boolean {
            return subjectType == MULTI_EPISODE_SUBJECT_TYPE_TV_SERIES ||
                subjectType == MULTI_EPISODE_SUBJECT_TYPE_ANIME_SERIES
        }

        internal const val TAG = "DetailPlayerVM"
        private const val PAGE_NAME = "playback_issue"
        private const val VIDEO_AUDIO_PAGE_NAME = "video_audio_quality"
        private const val PLAY_INFO_API_NAME = "subject_play_info"

        // BFF 类型映射
        const val TYPE_MOVIE = 1
        /**
         * These labels are used only for the logging fields in buildSubjectStateFields.
         * isEpisodeLocked compares the subject type with the literal 1 itself.
         */
        const val TYPE_TV = 2
        const val TYPE_EDUCATION = 5
        const val TYPE_SHORT_TV = 7
    }

    /**
     * A failing save is logged and swallowed, so saving history never breaks the flow of the
     * caller.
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

    /**
     * 加载指定季锚点集附近的分集。
     */
    fun loadEpisodeWindow(season: Int, anchorEpisode: Int, reason: String) {
        // A load only starts when the anchor episode is already among the loaded episodes and
        // close to the end of them; see triggerSeasonPagePreloadIfNeeded.
        triggerSeasonPagePreloadIfNeeded(season, anchorEpisode, reason)
    }

    /**
     * 返回指定季在当前分页状态中已加载的集号列表；无数据时返回空列表。
     */
    fun getEpisodeNumbers(season: Int): List<Int> {
        // Reads the published season data, so it reflects only pages already merged by
        // updateSeasonEpisodes. A season with no allEp falls back to 1..maxEp through
        // episodeNumbersOf.
        val data = (seasonState.value as? Resource.Success<BffSeasonInfoData>)?.data ?: return emptyList()
        val seasonInfo = data.seasons?.firstOrNull { it.se == season } ?: return emptyList()
        return episodeNumbersOf(seasonInfo)
    }

    /**
     * 当前季之后还有下一季、且下一季尚未加载也未在加载中时，后台预取下一季的第一页分集。
     */
    fun prefetchNextSeasonFirstPage(sessionId: Long, subjectId: String, currentSeason: Int, reason: String) {
        val seasons = getSeasons()
        // The next season is the next entry in the listed order, not the next season number. For
        // the last listed season, or a season that is not listed, nothing is loaded.
        val seasonIndex = seasons.indexOfFirst { it.se == currentSeason }
        if (seasonIndex >= 0 && seasonIndex < seasons.lastIndex) {
            val nextSeason = seasons[seasonIndex + 1].se
            val state = seasonEpisodePageCache[nextSeason]
            // A season that updateSeasonStates already marked as initialized, because it had allEp
            // or maxEp, is never fetched here.
            if (state?.isLoading == true || state?.isInitialized == true) {
                return
            }
            viewModelScope.launch {
                loadNextEpisodePageForSeason(sessionId, subjectId, nextSeason, "prefetch_next_season:$reason")
            }
        }
    }

    // ---------------------------------------------------------------
    // 自动播放下一集
    // ---------------------------------------------------------------

    /**
     * 按当前已加载的分页集合查找下一集；
     * 位于当前季末尾时按需加载下一页，仍无下一集则取下一季首集。
     */
    suspend fun getNextEpisode(): Pair<Int, Int>? {
        val season = currentSeason.value
        val currentEpisodeNo = currentEpisode.value
        val loadedEpisodes = getEpisodeNumbers(season)

        // Example: season 1 has [1, 2, 3] loaded and E2 is playing, so the result is (1, 3)
        // without any request.
        val indexInCurrent = loadedEpisodes.indexOf(currentEpisodeNo)
        if (indexInCurrent >= 0 && indexInCurrent < loadedEpisodes.lastIndex) {
            return season to loadedEpisodes[indexInCurrent + 1]
        }

        // This branch runs when the current episode is the last loaded one. With an empty list,
        // indexOf gives -1, which also equals lastIndex, so an empty season still tries a page
        // load. A null page result ends the search without trying the next season.
        if (indexInCurrent == loadedEpisodes.lastIndex && isEnabled(season)) {
            val merged = loadNextEpisodePageForSeason(
                activeSessionId,
                currentSubjectId,
                season,
                "auto_play_next"
            ) ?: return null
            val indexAfterMerge = merged.indexOf(currentEpisodeNo)
            if (indexAfterMerge in 0 until merged.lastIndex) {
                return season to merged[indexAfterMerge + 1]
            }
        }

        // The next season follows the listed order, and its first loaded or first-page episode is
        // taken. Example: seasons [1, 2], current S1E8, and no page brings anything after E8, so
        // the result is S2 with its first listed episode.
        val seasonIds = getSeasons().map { it.se }
        val seasonIndex = seasonIds.indexOf(season)
        if (seasonIndex < 0 || seasonIndex >= seasonIds.size - 1) return null

        val nextSeason = seasonIds[seasonIndex + 1]
        val nextEpisodeList = resolveSeasonEpisodes(
            activeSessionId,
            currentSubjectId,
            nextSeason,
            "auto_play_next_season"
        ) ?: return null
        return nextEpisodeList.firstOrNull()?.let { nextEpisode -> nextSeason to nextEpisode }
    }

    /**
     * 确保初始选集所在分页已加载；目标集不在可播列表中时回退到该季首集。
     *
     * @return 最终选集，分页加载失败或列表为空时返回 null
     */
    private suspend fun prepareInitialSelection(
        sessionId: Long,
        subjectId: String,
        selection: EpisodeSelection
    ): EpisodeSelection? {
        // Example: selection S1E9, but the season holds only [1..5] and has no more pages. The
        // loop in ensureSeasonContainsEpisode stops, and the selection falls back to S1E1 with the
        // same resume position.
        val loadedEpisodes = ensureSeasonContainsEpisode(
            sessionId,
            subjectId,
            selection.season,
            selection.episode,
            "initial_selection"
        ) ?: return null
        if (loadedEpisodes.contains(selection.episode)) {
            return selection
        }
        val fallbackEpisode = loadedEpisodes.firstOrNull() ?: return null
        AppLogger.warn(
            "DetailPlayerVM",
            "初始化选集不在已加载可播列表中，回退当前季首集: season=${selection.season}, targetEpisode=${selection.episode}, fallbackEpisode=$fallbackEpisode"
        )
        reportWrongContentIssue(
            "initial_selection_fallback_first_episode",
            mapOf(
                "season" to selection.season,
                "target_episode" to selection.episode,
                "fallback_episode" to fallbackEpisode
            ),
            "w"
        )
        return selection.copy(episode = fallbackEpisode)
    }

    // ---------------------------------------------------------------
    // StreamSelector 集成：playStream 统一入口
    // ---------------------------------------------------------------

    /**
     * 根据播放地址信息执行播放流拼装，并按以下优先级选择默认播放地址：
     * 1) 由 streams 构建的播放流中，经分辨率管理器选出默认流；
     * 2) streams 无可用流时降级回退至 resources 兜底。
     *
     * @param streams BFF 返回的流地址列表
     * @param resources BFF 返回的资源地址列表（流失败时兜底）
     * @return 最终选定的默认 StreamInfo，均不可用时返回 null
     */
    private fun selectDefaultStream(
        streams: List<BffStreamInfo>?,
        resources: List<BffResourceInfo>?
    ): StreamInfo? {
        val safeStreams = streams.orEmpty()
        val fromStreams = buildStreams(safeStreams)

        // pickDefault chooses among the stream candidates. A null result, which includes an empty
        // candidate list, drops to the resource path below.
        val defaultStream = resolutionManager.pickDefault(fromStreams)
        if (defaultStream != null) {
            logStage(
                stage = "default_stream_selected",
                fields = mapOf(
                    "source" to "streams",
                    "streams_count" to fromStreams.size,
                    "resources_count" to resources.orEmpty().size,
                    "selected_stream_id" to defaultStream.streamId,
                    "selected_resolution" to defaultStream.resolution
                )
            )
            reportVideoAudioQualityIssue(
                "default_stream_selected",
                mapOf(
                    "source" to "streams",
                    "streams_count" to fromStreams.size,
                    "resources_count" to resources.orEmpty().size,
                    "selected_stream_id" to defaultStream.streamId,
                    "selected_resolution" to defaultStream.resolution
                )
            )
            return defaultStream
        }

        // streams 为空：降级使用 resources 兜底播放，不中断播放流程。
        val fromResources = buildResourceStreams(resources.orEmpty())
        // Resource candidates are MP4 streams built by buildResourceStreams, each with a key that
        // starts with "resource_". Captions are therefore never requested for a stream chosen
        // here.
        val resFallback = resolutionManager.pickDefault(fromResources)
        if (resFallback != null) {
            AppLogger.debug("DetailPlayerVM", "streams 不可用，降级使用 resources 播放")
            logStage(
                stage = "default_stream_fallback_resource",
                fields = mapOf(
                    "source" to "resources",
                    "streams_count" to fromStreams.size,
                    "resources_count" to fromResources.size,
                    "selected_stream_id" to resFallback.streamId,
                    "selected_resolution" to resFallback.resolution
                ),
                level = "w"
            )
            reportVideoAudioQualityIssue(
                stage = "default_stream_fallback_resource",
                fields = mapOf(
                    "source" to "resources",
                    "streams_count" to fromStreams.size,
                    "resources_count" to fromResources.size,
                    "selected_stream_id" to resFallback.streamId,
                    "selected_resolution" to resFallback.resolution
                ),
                level = "w"
            )
        } else {
            logStage(
                stage = "default_stream_not_found",
                fields = mapOf(
                    "streams_count" to fromStreams.size,
                    "resources_count" to fromResources.size
                ),
                level = "w"
            )
            reportVideoAudioQualityIssue(
                stage = "default_stream_not_found",
                fields = mapOf(
                    "streams_count" to fromStreams.size,
                    "resources_count" to fromResources.size
                ),
                level = "w"
            )
        }
        // Null here means neither source produced a stream. The not-found stage has already been
        // logged and reported, and playStream logs its own failure stage as well.
        return resFallback
    }

    /**
     * 统一播放入口，供上层调用。
     *
     * 封装 selectDefaultStream + SharedFlow 推送的完整链路：
     * 1. 调用 selectDefaultStream 选出目标流；
     * 2. 若成功，同步缓存当前流并推入 SharedFlow，驱动播放器切换；
     * 3. 若两条链路均无可用地址，记录日志并返回 null。
     *
     * @param streams BFF 返回的流地址列表
     * @param resources BFF 返回的资源地址列表（兜底用）
     * @param resumePositionMs 跳转到的起始播放位置（毫秒），0 表示从头播放
     * @return 选定的 StreamInfo，无可用地址时返回 null
     */
    fun playStream(streams: List<BffStreamInfo>?, resources: List<BffResourceInfo>?, resumePositionMs: Long = 0L): StreamInfo? {
        val defaultStream = selectDefaultStream(streams, resources)
        if (defaultStream == null) {
            AppLogger.warn("DetailPlayerVM", "没有可用的播放地址（streams/resources 均为空）")
            logStage(
                stage = "play_stream_pick_failed",
                fields = mapOf(
                    "streams_count" to streams.orEmpty().size,
                    "resources_count" to resources.orEmpty().size
                ),
                level = "w"
            )
            return null
        }

        // 若当前影片为 VIP 内容，标注 vipRequired
        val isVip = (subjectInfoFlow.value as? Resource.Success<BffSubjectInfo>)
            ?.data?.isVip == true

        // The subject's VIP flag replaces whatever the built stream carried, so the emitted stream
        // and currentStream agree with the subject. The flag is false while subject info is not
        // Success.
        val streamWithVip = defaultStream.copy(isVip = isVip)
        currentStream = streamWithVip
        // The constraint is recomputed at the resume position. A resume point past the trial limit
        // therefore yields remainingMs 0 at once and fires the pay prompt, unless the latch is
        // already set.
        playbackStarted = false
        updatePlaybackProgress(resumePositionMs)

        val emitted = captionEventFlow.tryEmit(PlayInfoEvent(streamWithVip, resumePositionMs))
        AppLogger.debug("DetailPlayerVM", "下发播放请求: emitted=$emitted, streamId=${streamWithVip.streamId}, resolution=${streamWithVip.resolution}, format=${streamWithVip.format}, resume=${resumePositionMs}ms, vipRequired=${streamWithVip.isVip}, url=${describeUrl(streamWithVip.url)}")
        logStage(
            stage = "play_request_emit",
            fields = mapOf(
                "emitted" to emitted,
                "stream_id" to streamWithVip.streamId,
                "resolution" to streamWithVip.resolution,
                "format" to streamWithVip.format.name,
                "resume_ms" to resumePositionMs,
                "vip_required" to streamWithVip.isVip,
                "url_preview" to describeUrl(streamWithVip.url)
            )
        )
        reportVideoAudioQualityIssue(
            "play_request_emit",
            mapOf(
                "emitted" to emitted,
                "stream_id" to streamWithVip.streamId,
                "resolution" to streamWithVip.resolution,
                "format" to streamWithVip.format.name,
                "resume_ms" to resumePositionMs
            )
        )
        if (!emitted) {
            // tryEmit 失败时播放指令会丢失，需记录日志便于排查。
            AppLogger.warn("DetailPlayerVM", "下发播放请求失败: SharedFlow 缓冲区已满，播放指令可能丢失")
            logStage(
                stage = "play_request_emit_failed",
                fields = mapOf(
                    "reason" to "shared_flow_buffer_full",
                    "stream_id" to streamWithVip.streamId,
                    "resolution" to streamWithVip.resolution
                ),
                level = "w"
            )
            reportVideoAudioQualityIssue(
                stage = "play_request_emit_failed",
                fields = mapOf(
                    "reason" to "shared_flow_buffer_full",
                    "stream_id" to streamWithVip.streamId,
                    "resolution" to streamWithVip.resolution
                ),
                level = "w"
            )
        }

        return streamWithVip
    }

    fun refreshCollectionState(subjectId: String) {
        if (subjectId.isBlank()) {
            collectionStateFlow.value = CollectionUiState()
            return
        }
        viewModelScope.launch {
            // Any repository failure counts as an empty list, so the subject then shows as not
            // collected.
            val collections = runCatching { bookmarkStore.loadCollections() }.getOrDefault(emptyList())
            // Drop the result if another subject became current while loading
            if (currentSubjectId != subjectId) return@launch
            val isMarked = collections.any { it.subjectId == subjectId }
            collectionStateFlow.value = CollectionUiState(subjectId, isMarked)
        }
    }

    fun getPlayInfoState(): StateFlow<Resource<BffPlayInfoData>> = playInfoFlow

    fun refreshDetailDataAfterAutoPlay(source: String, targetSeason: Int, targetEpisode: Int) {
        // Session and subject are captured before launching, so the refresh targets the session
        // that triggered auto play. Without a session or a subject, nothing is launched.
        val sessionId = activeSessionId
        val subjectId = currentSubjectId
        if (sessionId <= 0L || subjectId.isBlank()) return
        viewModelScope.launch {
            refreshDetailDataAfterAutoPlay(
                this,
                source,
                subjectId,
                sessionId,
                targetSeason,
                targetEpisode
            )
        }
    }

    /**
     * Hints are passed only for the subject currently being played; any other id or a blank id
     * gets default params. Blank hint values become null.
     */
    fun buildTvPlayerParams(subjectId: String): PlayerParams {
        val playbackSubjectId = getPlaybackSubjectId()
        return if (subjectId.isNotBlank() && subjectId == playbackSubjectId) {
            PlayerParams(
                subtitleSelectIdHint?.takeIf { it.isNotBlank() },
                currentResolution.takeIf { it.isNotBlank() }
            )
        } else {
            PlayerParams()
        }
    }

    fun requestCaptionsForStream(sessionId: Long, subjectId: String, streamId: String, source: String) {
        val cachedState = captionCacheFlow.value
        // An empty cached list does not count as a hit, so a stream that returned no captions
        // before is requested again.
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
        // The cache moves to the new subject and stream with no captions before loading starts, so
        // readers never see the previous stream's captions under the new key. The previous job is
        // cancelled before the new one starts.
        captionCacheFlow.value = DetailUiState(subjectId, streamId, emptyList())
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            RequestCaptionsForStreamTask(sessionId, subjectId, streamId, source, this@DetailPlayerViewModel).run()
        }
    }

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
        // The resume position is published before the command is queued, so readers of the
        // position already see the new value when the command is handled.
        playbackPositionState.value = resumePositionMs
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

    fun getSeasons(): List<BffSeasonInfo> {
        val state = seasonState.value
        return (state as? Resource.Success)?.let { it.data?.seasons } ?: emptyList()
    }

    /**
     * Clears the pay-prompt latch before recomputing at position 0. After a restart, the prompt
     * can fire again the next time the limit is reached.
     */
    fun resetResumePosition() {
        autoPlayEnabled2 = false
        updatePlaybackProgress(0L)
    }

    fun getCaptionCacheState(): StateFlow<DetailUiState> = captionCache

    /**
     * Returns every published state to its initial value and clears the paging caches. Clearing
     * pendingEpisodeLoads only forgets the in-flight entries; each running load still completes
     * its own deferred, and isActiveSession filters stale results. The session id, the
     * audio-switch context and subtitleSelectIdHint are left as they are.
     */
    fun resetSessionState() {
        loadJob?.cancel()
        loadJob = null
        subjectInfoState.value = Resource.Loading
        seasonInfoState.value = Resource.Loading
        playInfoState.value = Resource.Loading
        _dubInfoState.value = Resource.Loading
        _detailRecState.value = Resource.Loading
        captionCacheFlow.value = DetailUiState()
        episodeListState.value = PaidPreviewConstraint()
        playbackPositionState.value = 0L
        collectionStateFlow.value = CollectionUiState()
        currentSeason.value = 1
        browsingSeason.value = 1
        currentEpisode.value = 1
        sessionKey = ""
        currentStream = null
        hasCaptionSource = false
        autoPlayEnabled2 = false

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
        // Matches by server id or by URL. A StreamInfo built by buildStreams or
        // buildResourceStreams carries a buildStreamKey key, so an id match often fails and the
        // URL match supplies the server id. When nothing matches, the target's own streamId is
        // used.
        val matched = streams.orEmpty().firstOrNull {
            it.id == targetStream.streamId || it.url == targetStream.url
        }
        val resolvedId = matched?.id.orEmpty().ifBlank { targetStream.streamId }
        if (resolvedId.isBlank()) {
            logStage(
                stage = "caption_stream_resolve_failed",
                fields = buildMap {
                    put("reason", "empty_stream_id")
                    put("target_stream_id", targetStream.streamId)
                    put("target_url_preview", describeUrl(targetStream.url))
                    put("raw_stream_count", streams.orEmpty().size)
                },
                level = "w"
            )
            reportSubtitlesIssue(
                stage = "caption_stream_resolve_failed",
                fields = buildMap {
                    put("reason", "empty_stream_id")
                    put("target_stream_id", targetStream.streamId)
                    put("target_url_preview", describeUrl(targetStream.url))
                    put("raw_stream_count", streams.orEmpty().size)
                },
                level = "w"
            )
            return null
        }
        // Resource streams are not served by the caption API
        if (resolvedId.startsWith("resource_")) {
            // The "resource_" prefix is the one buildResourceStreams gives its keys through
            // buildStreamKey, so every resource fallback stream stops here with null.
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
        logStage(
            stage = "caption_stream_resolved",
            fields = buildMap {
                put("stream_id", resolvedId)
                put("match_mode", if (matched != null) "play_info_stream_match" else "target_stream_fallback")
                put("target_stream_id", targetStream.streamId)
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
                put("target_stream_id", targetStream.streamId)
            }
        )
        return resolvedId
    }

    /**
     * True only while a season's cache says more pages exist. A season with no cache entry counts
     * as false.
     */
    fun isEnabled(season: Int): Boolean {
        return seasonCache[season]?.isHasMore == true
    }

    suspend fun resolveDefaultEpisodeFromResource(
        sessionId: Long,
        subjectId: String,
        seasons: List<BffSeasonInfo>
    ): EpisodeSelection? {
        return try {
            // Only the first item of the first page decides the default episode.
            val response = repository.getSubjectResources(subjectId, scene = "1", page = 1)
            if (!isActiveSession(sessionId, subjectId)) {
                logStaleResponse("resource 默认选集", sessionId, subjectId)
                return null
            }
            val firstResource = response.data?.items?.firstOrNull() ?: return null
            // An se or ep of 0 or below counts as missing, and in that case the caller falls back
            // to selectFallbackEpisode.
            val season = firstResource.se?.takeIf { it > 0 }
            val episode = firstResource.ep?.takeIf { it > 0 }
            if (season == null || episode == null) {
                AppLogger.w(
                    "DetailPlayerVM",
                    "resource 默认选集缺少 se/ep 字段，回退兜底逻辑: se=${firstResource.se}, ep=${firstResource.ep}"
                )
                reportWrongContentIssue(
                    stage = "resource_default_missing_se_ep",
                    fields = mapOf(
                        "subject_id" to subjectId,
                        "resource_se" to (firstResource.se ?: ""),
                        "resource_ep" to (firstResource.ep ?: "")
                    ),
                    level = "w"
                )
                return null
            }
            val seasonInfo = seasons.firstOrNull { it.se == season }
            // The episode must survive normalizeSeasonEpisode for a listed season. A season number
            // that is not in the season list gives null.
            val normalizedEpisode = seasonInfo?.let { normalizeSeasonEpisode(it, episode, "resource") }
            if (normalizedEpisode != null) {
                AppLogger.i(
                    "DetailPlayerVM",
                    "通过 resource 接口确定默认播放: S$season E$episode -> E$normalizedEpisode"
                )
                EpisodeSelection(season = season, episode = normalizedEpisode, resumePositionMs = 0L)
            } else {
                AppLogger.w(
                    "DetailPlayerVM",
                    "resource 默认选集无法匹配到 season-info，回退兜底逻辑: se=$season, ep=$episode"
                )
                reportWrongContentIssue(
                    stage = "resource_default_season_not_found",
                    fields = mapOf(
                        "subject_id" to subjectId,
                        "season" to season,
                        "episode" to episode
                    ),
                    level = "w"
                )
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.e("DetailPlayerVM", "通过 resource 接口获取默认播放失败: ${e.message}")
            reportWrongContentIssue(
                stage = "resource_default_request_exception",
                fields = mapOf(
                    "subject_id" to subjectId,
                    "error" to (e.message ?: "")
                ),
                level = "e"
            )
            null
        }
    }

    /**
     * Example: allEp [3, 4, 5] with maxEp 0 gives 3..5. An empty allEp with maxEp 10 gives 1..10.
     * allEp [8, 9] with maxEp 5 gives null, because the start would pass the end. With no positive
     * values at all, the result is also null.
     */
    fun episodeRangeOf(seasonInfo: BffSeasonInfo?): SeasonEpisodeRange? {
        if (seasonInfo == null) return null
        val all = (seasonInfo.allEp ?: emptyList()).filter { it > 0 }
        val minFromAll = all.firstOrNull() ?: 1
        val maxFromAll = all.lastOrNull()
        val epFrom = minFromAll
        val epTo = seasonInfo.maxEp.takeIf { it > 0 } ?: maxFromAll ?: 0
        if (epTo <= 0 || epFrom > epTo) return null
        return SeasonEpisodeRange(epFrom, epTo)
    }

    /**
     * Passing false keeps the season list the user is browsing while the played season and episode
     * change.
     */
    fun applySelection(
        season: Int,
        episode: Int,
        syncBrowsingSeason: Boolean = true
    ) {
        currentSeason.value = season
        if (syncBrowsingSeason) {
            browsingSeason.value = season
        }
        currentEpisode.value = episode
        AppLogger.i(
            "DetailPlayerVM",
            "应用当前季集状态: S$season E$episode, syncBrowsingSeason=$syncBrowsingSeason"
        )
    }

    // Seasons without any known episodes start with page "1" still to be loaded.
    fun updateSeasonStates(seasons: List<BffSeasonInfo>) {
        // A season with allEp or a positive maxEp is taken as fully known: initialized, no next
        // page and isHasMore false. isEnabled is false for it, so getNextEpisode and the preload
        // never page it.
        seasonCache.clear()
        seasons.forEach { seasonInfo ->
            val canLoadEpisodes = !seasonInfo.allEp.isNullOrEmpty() || seasonInfo.maxEp > 0
            seasonCache[seasonInfo.se] = SeasonEpisodePageCache(
                nextPage = if (canLoadEpisodes) null else "1",
                isHasMore = !canLoadEpisodes,
                isLoading = false,
                isInitialized = canLoadEpisodes
            )
        }
    }

    /**
     * The format string is compared without regard to case. Without HLS or DASH, streamType
     * decides: 1 or 2 give DASH, 3 or 4 give HLS, and any other value, including null, gives MP4.
     */
    fun resolveStreamFormat(stream: BffStreamInfo): StreamFormat {
        val normalizedFormat = stream.format?.uppercase()
        return when (normalizedFormat) {
            "HLS" -> StreamFormat.HLS
            "DASH" -> StreamFormat.DASH
            else -> when (stream.streamType) {
                1, 2 -> StreamFormat.DASH
                3, 4 -> StreamFormat.HLS
                else -> StreamFormat.MP4
            }
        }
    }

    fun hasAvailableResolution(): Boolean {
        return resolutionManager.hasAvailableResolution(getPlayableStreams())
    }

    // Order of preference: audio switch context, play history, resource endpoint, fallback episode.
    suspend fun resolveTvInitialSelection(
        sessionId: Long,
        subjectId: String,
        seasonInfo: BffSeasonInfoData,
        historySnapshot: HistoryRestoreSnapshot,
        audioSwitchContext: AudioSwitchRestoreContext?
    ): EpisodeSelection? {
        val seasons = seasonInfo.seasons ?: emptyList()
        if (seasons.isEmpty()) {
            reportWrongContentIssue(
                stage = "season_info_empty",
                fields = mapOf(
                    "subject_id" to subjectId,
                    "session_id" to sessionId
                ),
                level = "w"
            )
            return null
        }

        // An audio-switch target is used only when both its season and episode are set and the
        // episode normalizes within that season. Otherwise the invalid target is reported and
        // history is tried next.
        if (audioSwitchContext != null) {
            val audioTargetSeason = audioSwitchContext.targetSeason
            val audioTargetEpisode = audioSwitchContext.targetEpisode
            if (audioTargetSeason != null && audioTargetEpisode != null) {
                val targetSeasonInfo = seasons.firstOrNull { it.se == audioTargetSeason }
                val normalizedAudioEpisode = targetSeasonInfo?.let {
                    normalizeSeasonEpisode(it, audioTargetEpisode, source = "audio_switch")
                }
                if (normalizedAudioEpisode != null) {
                    AppLogger.i(
                        "DetailPlayerVM",
                        "从切配音上下文恢复选集: S$audioTargetSeason E$normalizedAudioEpisode, seek=${audioSwitchContext.resumePositionMs}ms"
                    )
                    return EpisodeSelection(
                        season = audioTargetSeason,
                        episode = normalizedAudioEpisode,
                        resumePositionMs = audioSwitchContext.resumePositionMs
                    )
                }
                AppLogger.w(
                    "DetailPlayerVM",
                    "切配音上下文季集已失效，回退历史/默认逻辑: subjectId=$subjectId, se=$audioTargetSeason, ep=$audioTargetEpisode"
                )
                reportWrongContentIssue(
                    stage = "audio_switch_selection_invalid",
                    fields = mapOf(
                        "subject_id" to subjectId,
                        "season" to audioTargetSeason,
                        "episode" to audioTargetEpisode
                    ),
                    level = "w"
                )
            }
        }

        // History only carries a season and episode when progress was positive (see
        // loadHistoryRestoreSnapshot). An entry that no longer normalizes is reported, and the
        // resource endpoint is tried next.
        val restoredSeason = historySnapshot.restoredSeason
        val restoredEpisode = historySnapshot.restoredEpisode
        if (restoredSeason != null && restoredEpisode != null) {
            val restoredSeasonInfo = seasons.firstOrNull { it.se == restoredSeason }
            val normalizedEpisode = restoredSeasonInfo?.let {
                normalizeSeasonEpisode(it, restoredEpisode, source = "history")
            }
            if (normalizedEpisode != null) {
                AppLogger.i("DetailPlayerVM", "从历史恢复选集: S$restoredSeason E$normalizedEpisode")
                return EpisodeSelection(
                    season = restoredSeason,
                    episode = normalizedEpisode,
                    resumePositionMs = historySnapshot.resumePositionMs
                )
            }
            AppLogger.w(
                "DetailPlayerVM",
                "历史季集已失效，回退默认播放: subjectId=$subjectId, se=$restoredSeason, ep=$restoredEpisode"
            )
            reportWrongContentIssue(
                stage = "history_selection_invalid",
                fields = mapOf(
                    "subject_id" to subjectId,
                    "season" to restoredSeason,
                    "episode" to restoredEpisode
                ),
                level = "w"
            )
        }

        // When the resource endpoint yields nothing, fails or the session turns stale, the first
        // listed season and its first episode are used, as long as any season exists.
        return resolveDefaultEpisodeFromResource(sessionId, subjectId, seasons)
            ?: selectFallbackEpisode(seasons)
    }

    /**
     * For each field separately, a non-blank value from the audio-switch context wins over
     * history. The history values may be empty strings.
     */
    fun restoreSubtitleSelection(
        historySnapshot: HistoryRestoreSnapshot,
        audioSwitchContext: AudioSwitchRestoreContext?
    ) {
        subtitleSelectIdHint = audioSwitchContext?.subtitleSelectId
            ?.takeIf { it.isNotBlank() }
            ?: historySnapshot.subtitleSelectId
        currentResolution = audioSwitchContext?.subtitleLanguageCode
            ?.takeIf { it.isNotBlank() }
            ?: historySnapshot.subtitleLanguageCode
        AppLogger.i(
            "DetailPlayerVM",
            "字幕恢复提示已更新: subtitleSelectId=$subtitleSelectIdHint, subtitleLanguageCode=$currentResolution"
        )
    }

    /**
     * Example: a 300-second trial gives limitMs 300000. Position 300000 returns true and 299999
     * returns false. Without an active limit the result is always false.
     */
    fun isPositionReached(positionMs: Long): Boolean {
        val constraint = updatePlaybackProgress(positionMs)
        return constraint.isEnabled && positionMs >= constraint.limitMs
    }

    /**
     * 运行一次详情会话：加载详情、恢复历史并落地默认选集。
     *
     * @param subjectId 详情 id
     */
    internal suspend fun runSubjectSession(subjectId: String) = coroutineScope {
        // The new session id makes every earlier session stale, so responses of the previous
        // subject that are still in flight are dropped.
        val sessionId = startNewSession(subjectId)
        AppLogger.info(TAG, "开始详情会话: subjectId=$subjectId, sessionId=$sessionId")

        // 启动独立 collectors
        launch {
            // Dubs and recommendations load in child coroutines of this coroutineScope. The call
            // does not return until they finish, and cancelling it cancels them as well.
            loadDubInfoForSession(sessionId, subjectId)
        }

        launch {
            loadDetailRecForSession(sessionId, subjectId)
        }

        // 主控流程（不需要返回值）
        val subject = loadSubjectInfoForSession(sessionId, subjectId) ?: return@coroutineScope
        // This must run after startNewSession, which kept a pending audio context only if it
        // targets this subject. Consuming it here removes it, so it is applied once.
        val entry = consumePendingAudioContext(subjectId)
        val snapshot = loadHistoryRestoreSnapshot(subjectId)

        // History is read from a local repository with no session check of its own, so the session
        // is checked again before its values are applied.
        if (!isActiveSession(sessionId, subjectId)) {
            logStaleResponse("历史恢复", sessionId, subjectId)
            return@coroutineScope
        }

        restoreSubtitleSelection(snapshot, entry)

        // 非多集类型：更新状态并退出
        if (!isMultiEpisodeType(subject.subjectType)) {
            // Single items play with season and episode 0. The resume point comes from the
            // audio-switch context when one exists, and from history otherwise.
            dispatchPlayLoad(
                sessionId,
                subjectId,
                se = 0,
                ep = 0,
                resumePositionMs = entry?.resumePositionMs ?: snapshot.resumePositionMs,
                requestSubjectId = getPlaybackSubjectId()
            )
            return@coroutineScope
        }

        // 加载 season 数据
        val season = loadSeasonInfoForSession(sessionId, subjectId) ?: return@coroutineScope

        // 更新 season 状态
        val selection = resolveTvInitialSelection(sessionId, subjectId, season, snapshot, entry) ?: return@coroutineScope

        // 应用资源选项
        val resource = prepareInitialSelection(sessionId, subjectId, selection) ?: return@coroutineScope

        // 检查是否被手动操作覆盖
        if (defaultSelectionApplied) {
            AppLogger.info(TAG, "默认选集已被手动操作覆盖: subjectId=$subjectId, sessionId=$sessionId")
            return@coroutineScope
        }

        // 选择集
        applySelection(resource.season, resource.episode)

        // 更新最终状态
        dispatchPlayLoad(
            sessionId,
            subjectId,
            resource.season,
            resource.episode,
            resource.resumePositionMs,
            getPlaybackSubjectId()
        )

        logStage("initial_selection", mapOf("session_id" to sessionId, "subject_id" to subjectId, "season" to resource.season, "episode" to resource.episode))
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
        // Example: last accepted attempt at 10000 ms and now at 10800 ms gives a delta of 800,
        // which is below 1200, so the attempt is skipped.
        val now = SystemClock.elapsedRealtime()
        if (now - lastAutoPlayTimestamp < AUTO_PLAY_DEBOUNCE_MS) {
            AppLogger.info(
                TAG,
                "自动连播跳过：命中去重窗口，source=$source, delta=${now - lastAutoPlayTimestamp}ms"
            )
            return false
        }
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
        // The stamp is set before the lookup, so even an attempt that finds no next episode starts
        // a new debounce window. The running flag is cleared in finally on every path.
        lastAutoPlayTimestamp = now
        autoPlayRunning = true
        try {
            val next = getNextEpisode()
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

    /**
     * A response stays valid when its session id is the active one and its subject is either
     * currentSubjectId, which loadPlayInfo may move to the request subject, or the playback
     * subject from getPlaybackSubjectId.
     */
    internal fun isActiveSession(sessionId: Long, subjectId: String): Boolean {
        return activeSessionId == sessionId &&
                (subjectId == currentSubjectId || subjectId == getPlaybackSubjectId())
    }

    /**
     * 落库当前播放历史。
     */
    private suspend fun saveCurrentHistory() {
        // Nothing is saved while subject info is not Success, or when buildHistoryEntity rejects
        // the position or the duration.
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
        // The counter only grows, so every earlier session id stops matching at once. The pending
        // audio context is then checked against the new subject before the states are reset.
        sessionCounter += 1L
        activeSessionId = sessionCounter
        currentSubjectId = subjectId
        discardPendingAudioContext(subjectId)
        defaultSelectionApplied = false
        resetSessionState()
        sessionSubjectId = subjectId
        return activeSessionId
    }

    /**
     * 判断当前详情是否为多集类型。
     *
     * @return true 表示当前详情为多集类型
     */
    fun isCurrentSubjectSeries(): Boolean {
        return isMultiEpisodeType((subjectInfoFlow.value as? Resource.Success)?.data?.subjectType)
    }

    /**
     * 详情切换前异步落库当前播放历史。
     */
    private fun saveHistoryBeforeSubjectSwitch() {
        // Position and duration are read at once, before the switch reloads anything; only the
        // database write runs later.
        val currentSubject = (subjectInfoFlow.value as? Resource.Success)?.data ?: return
        val positionMs = PlayerHolder.getPositionMs()
        val durationMs = PlayerHolder.getDurationMs()
        val entity = buildHistoryEntity(currentSubject, positionMs, durationMs) ?: return
        viewModelScope.launch {
            persistHistoryEntity(entity)
        }
    }

    /**
     * 拼装字幕样本日志文本。
     *
     * @param streamId 当前字幕对应的 stream id
     * @param captions 字幕列表
     * @return 字幕摘要文本
     */
    internal fun describeStreamCaptions(
        streamId: String,
        captions: List<BffExtCaption>
    ): String {
        // Samples at most three captions as languageCode:captionId joined by "|"; the count covers
        // the whole list.
        val sample = captions.take(3).joinToString(separator = "|") { caption ->
            "${caption.languageCode}:${caption.captionId}"
        }
        return "stream_id=$streamId captions_count=${captions.size} captions_sample=$sample"
    }

    /**
     * Example: current id "a" and dub items "b" and " a " give the set {a, b}, written as ",a,b,".
     * Blank or null dub ids are skipped.
     */
    fun joinDubSubjectIds(currentSubjectId: String): String {
        val ids = mutableSetOf(currentSubjectId)
        val dubItems = (_dubInfoFlow.value as? Resource.Success)?.data?.items ?: emptyList()
        dubItems.forEach { item ->
            val id = item.subjectId?.trim()
            if (!id.isNullOrEmpty()) {
                ids.add(id)
            }
        }
        return ids.joinToString(separator = ",", prefix = ",", postfix = ",")
    }

    fun createCollectionEntity(info: BffSubjectInfo, subjectId: String): CollectionEntity {
        // Collection entries are stored with season and episode 0 and the current time as their
        // creation time.
        return CollectionEntity(
            subjectId = subjectId,
            se = 0,
            ep = 0,
            title = info.title,
            coverUrl = info.cover?.url ?: "",
            thumbnail = info.cover?.thumbnail ?: "",
            createTime = System.currentTimeMillis(),
            subjectType = info.subjectType,
            totalEpisode = info.totalEpisode
        )
    }

    /**
     * Every outcome, whether data, no data or an error, is checked against the session before it
     * is written, so a reload during the request leaves the new session's state alone.
     * CancellationException is rethrown so that the coroutine still stops.
     */
    private suspend fun loadDetailRecForSession(sessionId: Long, subjectId: String) {
        try {
            val res = repository.getDetailRec(subjectId, "1", 20)
            val data = res.data
            if (data != null) {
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
            saveCurrentHistory()
        }
    }

    /**
     * Follows the same session-checked pattern as loadDetailRecForSession, writing to the dub
     * state instead.
     */
    private suspend fun loadDubInfoForSession(sessionId: Long, subjectId: String) {
        try {
            val res = repository.getDubInfo(subjectId)
            val data = res.data
            if (data != null) {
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
        if (currentSubjectId.isBlank()) return
        // Bumping the counter makes any pending selectSeason result stale. The manual flag then
        // stops runSubjectSession from overriding this pick, and playback starts from 0.
        lastPlayPositionMs++
        defaultSelectionApplied = true
        _playbackPositionState.value = 0L
        applySelection(se, ep)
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
        prefetchNextSeasonFirstPage(activeSessionId, currentSubjectId, se, "manual_select_episode")
    }

    private suspend fun loadHistoryRestoreSnapshot(subjectId: String): HistoryRestoreSnapshot {
        return try {
            val history = subjectRepository.getHistory(subjectId)
            if (history != null) {
                // Season and episode are only restored with positive progress. Example: progress 0
                // with se 2 and ep 3 gives no restored episode and resume 0, but the subtitle
                // fields are still kept.
                val hasProgress = history.progress > 0
                AppLogger.info(TAG, "找到播放历史: se=${history.se}, ep=${history.ep}, progress=${history.progress}ms/${history.totalDuration}ms, subtitleSelectId=${history.subtitleSelectId}, subtitleLanguageCode=${history.subtitleLanguageCode}")
                HistoryRestoreSnapshot(
                    if (hasProgress) history.progress else 0L,
                    if (hasProgress && history.se > 0) history.se else null,
                    if (hasProgress && history.ep > 0) history.ep else null,
                    history.subtitleSelectId.orEmpty(),
                    history.subtitleLanguageCode.orEmpty()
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
        // Only the browsing season changes; the played season and episode stay as they are. The
        // load uses fixed-range mode when episodeRangeOf yields a range.
        if (currentSubjectId.isBlank()) return
        lastPlayPositionMs ++
        val selectionToken = lastPlayPositionMs
        hasCaptionSource = true
        browsingSeason.value = season
        val sessionId = activeSessionId
        val subjectId = currentSubjectId
        viewModelScope.launch {
            // The result itself is not applied here. Loading merges the episodes into the
            // published season data, which the UI observes.
            val episodes = resolveSeasonEpisodes(sessionId, subjectId, season, "manual_browse_season", true)
            // A newer selection or another browsed season makes this result outdated
            if (selectionToken != lastPlayPositionMs || browsingSeason.value != season) {
                AppLogger.info(TAG, "忽略过期切季浏览结果: season=$season, token=$selectionToken, latestToken=$lastPlayPositionMs")
                return@launch
            }

            if (episodes.isNullOrEmpty()) {
                AppLogger.warn(TAG, "切季后无可展示剧集: season=$season")
            }
        }
    }

    suspend fun loadNextEpisodePageForSeason(
        sessionId: Long,
        subjectId: String,
        season: Int,
        reason: String,
        useSeasonFixedRangeMode: Boolean = false
    ): List<Int>? {
        // getOrPut creates default paging state, with page "1" still to load, for a season that
        // updateSeasonStates did not list.
        val cache = seasonEpisodePageCache.getOrPut(season) { SeasonEpisodePageCache() }
        // A load already running for this season is shared: later callers await its result instead
        // of sending a second request, and they receive its cancellation if it is cancelled.
        pagePendingEpisodeLoads[season]?.let { return it.await() }
        // A fully loaded season returns its published list without a request. For a season with
        // maxEp but no allEp, that list is 1..maxEp.
        if (cache.isInitialized && !cache.isHasMore) return getEpisodeNumbers(season)

        // With no next page, the published list is returned, again without a request.
        val currentPage = cache.nextPage ?: return getEpisodeNumbers(season)
        // The deferred is registered before the first suspension point, so any caller arriving
        // while the request runs finds it and waits.
        val deferred = CompletableDeferred<List<Int>?>()
        pagePendingEpisodeLoads[season] = deferred
        cache.isLoading = true
        return try {
            val seasonInfo = findSeasonInfo(season)
            // Fixed-range mode requests an episode range from episodeRangeOf. Without a usable
            // range, it falls back to page mode and logs a warning.
            val range = if (useSeasonFixedRangeMode) episodeRangeOf(seasonInfo) else null
            if (useSeasonFixedRangeMode && range == null) {
                AppLogger.logger.warn(
                    "DetailPlayerVM",
                    "季按钮模式缺少有效范围参数，降级为 Page 模式: season=$season, reason=$reason"
                )
            }
            val pagerMode = if (range != null) 2 else 0
            val response = repository.fetchSeasonResources(
                subjectId = subjectId,
                page = currentPage,
                pageSize = 20,
                season = season,
                epFrom = range?.epFrom,
                epTo = range?.epTo,
                pagerMode = pagerMode
            )
            // A stale response completes waiters with null and leaves the paging state untouched,
            // apart from the flags reset in finally.
            if (!isActiveSession(sessionId, subjectId)) {
                logStaleResponse("按季加载剧集页", sessionId, subjectId)
                deferred.complete(null)
                null
            } else {
                val episodeList = response.data?.items.orEmpty()
                // Merging keeps every episode already published and adds the new ones that pass
                // filterResourceEpisode. The set removes duplicates and the result is sorted.
                // Example: published [1..20] plus a page with 21..40 and one item from another
                // season gives [1..40].
                val mergedEpisodes = buildSet {
                    addAll(getEpisodeNumbers(season))
                    episodeList.forEach { resource ->
                        filterResourceEpisode(season, seasonInfo, resource)?.let(::add)
                    }
                }
                val pager = response.data?.pager
                val hasMore = pager?.hasMore == true
                cache.isInitialized = true
                cache.isHasMore = hasMore
                // A server nextPage is used when it is not blank; otherwise the page number is
                // pager.page plus one, then currentPage plus one, then 2. Example: pager.page "3"
                // with no nextPage gives "4".
                cache.nextPage = if (hasMore) {
                    pager?.nextPage?.ifBlank { null } ?: ((pager?.page?.toIntOrNull() ?: currentPage.toIntOrNull() ?: 1) + 1).toString()
                } else {
                    null
                }
                val finalEpisodes = mergedEpisodes.toList().sorted()
                if (!isActiveSession(sessionId, subjectId)) {
                    logStaleResponse("剧集页响应", sessionId, subjectId)
                } else {
                    // Publishing rewrites this season's allEp in the season state, which is how
                    // getEpisodeNumbers sees the new page.
                    updateSeasonEpisodes(season, finalEpisodes)
                    AppLogger.logger.info(
                        "DetailPlayerVM",
                        "加载剧集页成功: reason=$reason, season=$season, page=$currentPage, loaded=${finalEpisodes.size}, hasMore=$hasMore, pagerMode=$pagerMode, epFrom=${range?.epFrom}, epTo=${range?.epTo}"
                    )
                }
                deferred.complete(finalEpisodes)
                finalEpisodes
            }
        } catch (ce: CancellationException) {
            deferred.completeExceptionally(ce)
            throw ce
        } catch (e: Exception) {
            AppLogger.logger.error(
                "DetailPlayerVM",
                "加载剧集页失败: reason=$reason, season=$season, page=$currentPage, error=${e.message}"
            )
            // On failure nextPage is left unchanged and the published list is returned.
            // ensureSeasonContainsEpisode relies on the unchanged nextPage to stop its loop.
            val fallback = getEpisodeNumbers(season)
            deferred.complete(fallback)
            fallback
        } finally {
            // finally always clears the loading flag and the shared entry, so the next call starts
            // a fresh request.
            cache.isLoading = false
            pagePendingEpisodeLoads.remove(season)
        }
    }

    /**
     * A missing or empty allEp falls back to 1..maxEp. A maxEp of 0 or below gives an empty list.
     */
    fun episodeNumbersOf(seasonInfo: BffSeasonInfo): List<Int> {
        val episodes = seasonInfo.allEp?.takeIf { it.isNotEmpty() }
        val maxEp = seasonInfo.maxEp
        return episodes ?: (1..maxEp).toList()
    }

    fun isEpisodeLocked(subject: BffSubjectInfo?): Boolean {
        val isVipRestricted = (currentStream?.isVip == true) ||
            subject?.isVip == true
        // Nothing is locked unless the stream or the subject is VIP. Members are never locked.
        if (!isVipRestricted || autoPlayEnabled) return false
        // A VIP movie is locked as a whole, while other types that are not multi-episode are never
        // locked.
        if (subject?.subjectType == 1) return true
        if (!isMultiEpisodeType(subject?.subjectType)) return false

        val freeEpisodeCount = TrialConfig.freeEpisodeCount()
        val currentSeason = _currentSeasonNo.value
        val currentEpisode = _currentEpisodeNo.value
        val episodesInSeason = getEpisodeNumbers(currentSeason)
        val indexInSeason = episodesInSeason.indexOf(currentEpisode)

        if (indexInSeason == -1) {
            AppLogger.w(TAG, "试看限制命中异常数据，回退旧规则: season=$currentSeason, episode=$currentEpisode, freeEpisodeCount=$freeEpisodeCount, episodes=$episodesInSeason")
            return currentEpisode > freeEpisodeCount
        }
        // The limit counts positions in the loaded list, not episode numbers. Example: three free
        // episodes with [1, 2, 3, 4, 5] loaded and E4 playing gives index 3, which is locked,
        // while E3 is free. When the episode is missing from the list, its number is compared with
        // the count instead.
        return indexInSeason >= freeEpisodeCount
    }

    /**
     * Takes the first listed season and its first allEp entry, or episode 1 when there is no list,
     * and always starts from 0.
     */
    fun selectFallbackEpisode(seasons: List<BffSeasonInfo>): EpisodeSelection? {
        val firstSeason = seasons.firstOrNull() ?: return null
        val firstEpisode = firstSeason.allEp?.firstOrNull() ?: 1
        reportWrongContentIssue(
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
        // The check uses the session subject, not the request subject, because a dub switch can
        // request play info for a different subject id.
        if (!isActiveSession(command.sessionId, command.sessionSubjectId)) {
            logStaleResponse("播放流开始", command.sessionId, command.sessionSubjectId)
            return
        }
        // Play info returns to Loading only after the session check, so a stale command never
        // clears the current session's play info.
        _playInfo.value = Resource.Loading
        val startMs = SystemClock.elapsedRealtime()
        val fields = buildMap {
            put("session_id", command.sessionId)
            put("session_subject_id", command.sessionSubjectId)
            put("request_subject_id", command.requestSubjectId)
            put("season", command.season ?: "")
            put("episode", command.episode ?: "")
        }
        val subjectState = buildSubjectStateFields(command)
        // Request, response and error are each logged twice, once under the playback issue page
        // and once under the video/audio quality page, with the same fields.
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
            val costMs = (SystemClock.elapsedRealtime() - startMs).coerceAtLeast(0L)
            val data = response.data
            val streams = data?.streams
            val resources = data?.resources
            val streamsCount = streams?.size ?: 0
            val resourcesCount = resources?.size ?: 0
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
            // Null data, or both lists being empty, is treated as a failure. The response logs
            // above mark it unsuccessful by the same rule.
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
                if (!isActiveSession(command.sessionId, command.sessionSubjectId)) {
                    logStaleResponse("播放流空响应", command.sessionId, command.sessionSubjectId)
                    return
                }
                _playInfo.value = Resource.Failure("播放流数据为空")
                return
            }
            if (!isActiveSession(command.sessionId, command.sessionSubjectId)) {
                logStaleResponse("播放流响应", command.sessionId, command.sessionSubjectId)
                return
            }
            // From here on, currentSubjectId is the subject whose play info was fetched, so later
            // isActiveSession checks and the loads started by selectEpisode use it.
            currentSubjectId = command.requestSubjectId
            _playInfo.value = Resource.Success(data)
            val allStreams = buildStreams(data.streams.orEmpty())
            val currentStream = playStream(
                data.streams,
                data.resources,
                command.resumePositionMs
            )
            // Captions are requested for the server stream id resolved from the chosen stream.
            // Resource streams and streams without an id get an empty caption state under the
            // subject instead.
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
            // An error that arrives after a newer session started is only logged, leaving the
            // newer play info untouched.
            if (!isActiveSession(command.sessionId, command.sessionSubjectId)) {
                logStaleResponse("播放流异常", command.sessionId, command.sessionSubjectId)
                return
            } else{
                _playInfo.value = Resource.Failure(e.message, e)
                AppLogger.error(TAG, "加载播放流失败: ${e.message}")
            }

        }
    }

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

        // Switching to the subject already playing does nothing, but the player snapshot above is
        // still logged.
        if (newSubjectId == currentSubjectId) {
            AppLogger.logger.debug(
                "DetailPlayerVM",
                "切配音目标与当前作品一致，忽略: subjectId=$newSubjectId"
            )
            return
        }

        // Season and episode are carried only for series; for single items the restore context
        // holds null for both.
        val season = if (isCurrentSubjectSeries()) currentSeason.value else null
        val episode = if (isCurrentSubjectSeries()) currentEpisode.value else null
        val targetStartMs = seekPositionMs.coerceAtLeast(0L)
        // History of the old subject is saved before the reload resets the session state it reads
        // from.
        saveHistoryBeforeSubjectSwitch()
        // The context keeps the current subtitle choice and the clamped seek point, so the
        // reloaded session can resume the same place with the same subtitle.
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
        // The reload reaches runSubjectSession for the new subject, and consumePendingAudioContext
        // hands this context over there.
        requestSubjectReload(newSubjectId)
    }

    fun buildHistoryEntity(subject: BffSubjectInfo, position: Long, duration: Long): HistoryEntity? {
        val subjectId = subject.subjectId ?: return null
        // A position or duration of 0 or below means nothing worth saving, so null is returned and
        // no history entity is built.
        if (position <= 0 || duration <= 0) return null
        val subjectType = subject.subjectType
        val season = if (isMultiEpisodeType(subjectType)) currentSeason.value else 0
        val episode = if (isMultiEpisodeType(subjectType)) currentEpisode.value else 0
        val dubSubjectId = joinDubSubjectIds(subjectId)
        val selectId = subtitleSelectId
        val languageCode = subtitleLanguageCode

        return HistoryEntity(
            subjectId = subjectId,
            ep = episode,
            se = season,
            progress = position,
            title = subject.title,
            coverUrl = subject.cover?.url,
            thumbnail = subject.cover?.thumbnail,
            updateTime = System.currentTimeMillis(),
            totalDuration = duration,
            subjectType = subject.subjectType,
            totalEpisode = subject.totalEpisode,
            dubs = dubSubjectId,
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
            // Only a non-empty season list counts as success. The paging state is rebuilt from it
            // through updateSeasonStates before the session check and before the state is
            // published.
            if (data != null && !data.seasons.isNullOrEmpty()) {
                updateSeasonStates(data.seasons ?: emptyList())
                if (!isActiveSession(sessionId, subjectId)) {
                    logStaleResponse("季信息响应", sessionId, subjectId)
                    return null
                }
                seasonInfoState.value = Resource.Success(data)
                AppLogger.logger.debug("DetailPlayerVM", "季信息加载成功: ${data.seasons?.size ?: "null"} 季")
                return data
            }
            if (!isActiveSession(sessionId, subjectId)) {
                logStaleResponse("季信息空响应", sessionId, subjectId)
                return null
            }
            seasonInfoState.value = Resource.Failure("季信息数据为空")
            return null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (!isActiveSession(sessionId, subjectId)) {
                logStaleResponse("季信息异常", sessionId, subjectId)
                return null
            }
            seasonInfoState.value = Resource.Failure(e.message, e)
            AppLogger.logger.error("DetailPlayerVM", "加载季信息失败: ${e.message}")
            return null
        }
    }

    fun toggleCollection() {
        val currentSubject = (subjectInfoState.value as? Resource.Success<BffSubjectInfo>)?.data ?: return
        val subjectId = currentSubject.subjectId ?: return
        // A second toggle while a write is running is ignored, so the displayed state and the
        // stored state cannot cross.
        if (collectionRunning) return
        collectionRunning = true
        val state = collectionStateFlow.value
        val currentlyInCollection = state.isInCollection
        val next = CollectionUiState(subjectId, isInCollection = !currentlyInCollection)
        // The new state is shown at once, before the write; on failure it is restored below.
        collectionStateFlow.value = next

        viewModelScope.launch {
            val result = runCatching {
                val entity = createCollectionEntity(currentSubject, subjectId)
                if (currentlyInCollection) {
                    bookmarkStore.delete(entity)
                } else {
                    bookmarkStore.insert(entity)
                }
            }
            // The flag is cleared once the write finishes, whether it succeeded or failed.
            collectionRunning = false
            if (result.isSuccess) {
                _collectionEventFlow.tryEmit(
                    if (currentlyInCollection) CollectionEvent.Removed else CollectionEvent.Added
                )
            }
            // A failed write puts back the state from before the toggle and emits Failed instead
            // of Added or Removed.
            result.onFailure {
                AppLogger.logger.warn("DetailPlayerVM", "tv_collection 写库失败: ${it.message.orEmpty()}")
                collectionStateFlow.value = CollectionUiState(subjectId, currentlyInCollection)
                _collectionEventFlow.tryEmit(CollectionEvent.Failed)
            }
        }
    }

    fun extractErrorMessage(throwable: Throwable): String {
        // Reads response().errorBody().string() by reflection when the error carries an HTTP response.
        val messageByBody = runCatching {
            val responseMethod = throwable.javaClass.methods.firstOrNull { it.name == "response" && it.parameterCount == 0 }
            val response = responseMethod?.invoke(throwable)
            val bodyMethod = response?.javaClass?.methods?.firstOrNull { it.name == "errorBody" && it.parameterCount == 0 }
            val body = bodyMethod?.invoke(response)
            val stringMethod = body?.javaClass?.methods?.firstOrNull { it.name == "string" && it.parameterCount == 0 }
            (stringMethod?.invoke(body)?.toString())
        }.getOrNull()

        // A missing method, a reflection failure or a blank body all fall back to the throwable's
        // own message, and an empty string comes back when both are missing.
        return messageByBody.orEmpty().ifBlank { throwable.message.orEmpty() }
    }

    fun switchResolution(resolution: String) {
        if (resolution.isBlank()) {
            reportVideoAudioQualityIssue(
                "resolution_switch_skip_blank",
                mapOf("reason" to "resolution_blank"),
                "w"
            )
            return
        }
        // Only an exact match on the parsed resolution string, for example "720" without the p,
        // among the playable streams is switched to.
        val stream = findStreamByResolution(resolution)
        if (stream == null) {
            reportVideoAudioQualityIssue(
                "resolution_switch_target_missing",
                mapOf(
                    "target_resolution" to resolution,
                    "playable_count" to getPlayableStreams().size
                ),
                "w"
            )
            return
        }
        reportVideoAudioQualityIssue(
            "resolution_switch_target_hit",
            mapOf("target_resolution" to resolution, "stream_id" to stream.streamId)
        )
        switchStream(stream)
    }

    /**
     * 切到指定播放流：调用方已在当前进度处播放新流，这里记下当前流并按新流刷新字幕。
     */
    fun switchStream(stream: StreamInfo) {
        currentStream = stream
        applyCaptionForStream(stream)
    }

    /** 当前用户是否会员（会员状态由 observeVipState 同步）。 */
    fun isMember(): Boolean = autoPlayEnabled

    /**
     * 播放器内切换了清晰度轨道（同一路流）：控制栏已显示新清晰度；currentResolution 存的是字幕语言，不在这里改写。
     */
    fun onTrackResolutionChanged(resolution: String) {}

    /** 会员状态变化：会员不受试看限制。 */
    internal fun applyVipState(vip: Boolean) {
        autoPlayEnabled = vip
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
        // Example: loaded [1..20] and anchor 16 gives remaining 4, so a load is requested if the
        // season still has pages. Anchor 10 gives remaining 10, and nothing happens.
        if (remaining <= 5 && isEnabled(season)) {
            val sessionId = activeSessionId
            val subjectId = currentSubjectId
            if (subjectId.isBlank()) return
            viewModelScope.launch {
                resolveSeasonEpisodes(sessionId, subjectId, season, reason)
            }
        }
    }

    fun consumePendingAudioContext(subjectId: String): AudioSwitchRestoreContext? {
        // The context is handed over only to a session for its target subject and is cleared once
        // taken, so it applies at most once.
        val pending = activeRequest ?: return null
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
        // A context aimed at the subject about to load is kept for consumePendingAudioContext; any
        // other pending context is dropped.
        val pending = activeRequest ?: return
        if (pending.targetSubjectId == nextSubjectId) {
            return
        }
        activeRequest = null
        AppLogger.logger.info(
            "DetailPlayerVM",
            "丢弃未消费切配音上下文: targetSubjectId=${pending.targetSubjectId}, nextSubjectId=$nextSubjectId"
        )
    }

    internal suspend fun loadSubjectInfoForSession(sessionId: Long, subjectId: String): BffSubjectInfo? {
        return try {
            val info = repository.fetchSubjectInfo(subjectId).data
            if (info != null) {
                if (!isActiveSession(sessionId, subjectId)) {
                    logStaleResponse("作品详情响应", sessionId, subjectId)
                    return null
                }
                subjectInfoState.value = Resource.Success(info)
                AppLogger.logger.info(
                    "DetailPlayerVM",
                    "作品详情加载成功: " + info.title + ", type=" + info.subjectType
                )
                // Collection state is refreshed only for a fresh, non-null detail.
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
        // At most three samples per list go into the summary, while the counts cover the full
        // lists.
        val streamSamples = (data.streams ?: emptyList()).take(3).joinToString("|") { formatStreamUrl(it) }
        val resourceSamples = (data.resources ?: emptyList()).take(3).joinToString("|") { formatResourceUrl(it) }
        return "streams_count=$streamCount stream_samples=$streamSamples resources_count=$resourceCount resource_samples=$resourceSamples"
    }

    private fun formatStreamUrl(stream: BffStreamInfo): String {
        // Only whether a play URL exists and the lengths of both URLs are reported, not the URLs
        // themselves.
        val playUrl = stream.playUrl
        val downloadUrl = stream.downloadUrl
        return "it=${stream.sortIndex},fmt=${stream.format},res=${stream.resolution},se=${stream.season},ep=${stream.episode},audioRes=${stream.audioRes},subRes=${stream.subtitleRes},forcedPlayUrl=${playUrl != null},forcedPlayUrlLen=${playUrl?.length ?: 0},playUrlLen=${downloadUrl?.length ?: 0}"
    }

    private fun formatResourceUrl(resource: BffResourceInfo): String {
        val url = resource.resourceUrl
        return "it=${resource.sortIndex},fmt=${resource.format},res=${resource.resolution},size=${resource.fileSize},resourceUrlLen=${resource.resourceUrl?.length ?: 0},resourceUrl=${describeUrl(url)}"
    }

    fun describeUrl(url: String?): String {
        // Keeps the host, the last path segment and the "t" query value. remainSec is t minus the
        // current epoch second; for example, t set 1000 seconds past now gives 1000. A parsing
        // error becomes invalid_url text instead of being thrown.
        if (url.isNullOrBlank()) return "empty"
        return runCatching {
            val uri = Uri.parse(url)
            val host = uri.host ?: ""
            val fileToken = uri.pathSegments.lastOrNull().orEmpty()
            val tValue = uri.getQueryParameter("t")?.toLongOrNull()
            val remainSec = tValue?.let { it - (System.currentTimeMillis() / 1000L) }
            "host=$host,file=$fileToken,t=$tValue,remainSec=${remainSec ?: "null"}"
        }.getOrElse { ex ->
            "invalid_url(${ex.message})"
        }
    }

    fun buildStreamKey(format: String?, resolutions: String?, url: String): String {
        // Example: format "HLS", resolution "720" and a URL hashing to 42 give "HLS_720_42". Null
        // parts become empty strings.
        return listOf(format ?: "", resolutions ?: "", url.hashCode().toString()).joinToString("_")
    }

    fun applyCaptionForStream(targetStream: StreamInfo) {
        val subjectId = getPlaybackSubjectId()
        if (subjectId.isBlank()) return
        // The resolved id is looked up among the current play info streams, and resource streams
        // are refused by resolveStreamId.
        val captionStreamId = resolveStreamId(targetStream, getStreamsFromPlayInfo())
        if (!captionStreamId.isNullOrBlank()) {
            AppLogger.logger.info(
                "DetailPlayerVM",
                "清晰度切换字幕映射: selectedStream=${targetStream.resolution}P/${targetStream.streamId} -> captionStreamId=$captionStreamId"
            )
            requestCaptionsForStream(activeSessionId, subjectId, captionStreamId, "manual_stream_switch")
        } else {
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
        val previewSeconds = TrialConfig.freeTrialSeconds()
        // Example: a 300-second trial gives limitMs 300000, and position 120000 gives remainingMs
        // 180000. At or past the limit, remaining is clamped to 0.
        val limitMs = previewSeconds * 1_000L
        val enabled = isEpisodeLocked(info)
        val state = if (enabled) {
            PaidPreviewConstraint(
                isEnabled = true,
                previewSeconds = previewSeconds,
                limitMs = limitMs,
                remainingMs = (limitMs - positionMs).coerceAtLeast(0L)
            )
        } else {
            PaidPreviewConstraint()
        }
        paidPreviewState.value = state
        // With no limit the latch is cleared. With a limit, the prompt is emitted once when time
        // runs out and the latch blocks repeats until it is cleared.
        if (!state.isEnabled) {
            autoPlayEnabled2 = false
        } else {
            // 播放进度到达限制时间，触发付费弹窗
            if (state.remainingMs <= 0 && !autoPlayEnabled2) {
                autoPlayEnabled2 = true
                vipPayEvent.tryEmit(Unit)
            }
        }
        return state
    }

    /** 播放打点的付费字段：付费类型（1 = 会员作品）、试看状态与当前能否观看。 */
    val trackingState: StateFlow<TrackingState> = subjectInfoFlow
        .combine(progressFlow) { subject, constraint ->
            TrackingState(
                payTypeCode = if ((subject as? Resource.Success)?.data?.isVip == true) 1 else 0,
                bizCode = if (constraint.isEnabled) "paid_preview" else "free",
                canWatch = !constraint.isEnabled || constraint.remainingMs > 0L,
            )
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, TrackingState())

    /** 停止进行中的字幕加载。 */
    fun stopLoading() {
        loadJob?.cancel()
    }

    /** 当前集处在试看中（从会员页回来仍未开通时可从头再试看）。 */
    fun canRestartTrial(): Boolean = paidPreviewState.value.isEnabled

    /** 当前集从头试看：试看计时清零，到限时可再次提示。 */
    fun restartCurrentEpisode() = resetResumePosition()

    fun clampSeekPosition(targetPositionMs: Long): Long {
        val state = updatePlaybackProgress(targetPositionMs)
        if (!state.isEnabled) return targetPositionMs
        // Example: target 400000 with limit 300000 returns 300000. With no limit the target is
        // returned unchanged. The call also republishes the constraint for the target position.
        return targetPositionMs.coerceAtMost(state.limitMs)
    }

    fun requestSubjectReload(subjectId: String) {
        if (subjectId.isEmpty()) return
        // Blank-but-not-empty ids still pass the check above. Each accepted request gets the next
        // token.
        val token = subjectReloadToken + 1L
        subjectReloadToken = token
        subjectSessionState.value = SubjectSessionRequest(subjectId, token)
    }

    fun updateSubtitleSelection(subtitleSelectId: String?, subtitleLanguageCode: String?) {
        // Null or blank input clears the current selection, while the preferred values keep the
        // last non-blank ones.
        this.subtitleSelectId = subtitleSelectId?.trim().orEmpty()
        this.subtitleLanguageCode = subtitleLanguageCode?.trim().orEmpty()
        if (this.subtitleSelectId.isNotBlank()) {
            preferredSubtitleSelectId = this.subtitleSelectId
        }
        if (this.subtitleLanguageCode.isNotBlank()) {
            preferredSubtitleLanguageCode = this.subtitleLanguageCode
        }
    }

    fun buildSubjectStateFields(command: PlayRequest): Map<String, Any> {
        // Example: with subject info not loaded, both hit flags are false, the type is "" and the
        // label is "unknown". A loaded subject of type 7 that matches the request is labelled
        // "short_tv".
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
        // The lifecycle library cancels viewModelScope when the view model is cleared; this also
        // drops the reference to the caption job.
        super.onCleared()
        loadJob?.cancel()
        loadJob = null
    }

    fun logStage(stage: String, fields: Map<String, Any?>, level: String = "i") {
        // logStage and the three report helpers below differ only in the issue category passed to
        // FeedbackIssueLogHelper, and each defaults to level "i".
        FeedbackIssueLogHelper.report("DetailPlayerVM", "playback_issue", stage, fields, level)
    }

    fun reportVideoAudioQualityIssue(stage: String, fields: Map<String, Any?>, level: String = "i") {
        FeedbackIssueLogHelper.report("DetailPlayerVM", "video_audio_quality", stage, fields, level)
    }

    fun reportWrongContentIssue(stage: String, fields: Map<String, Any?>, level: String = "i") {
        FeedbackIssueLogHelper.report("DetailPlayerVM", "wrong_content", stage, fields, level)
    }

    fun reportSubtitlesIssue(stage: String, fields: Map<String, Any?>, level: String = "i") {
        FeedbackIssueLogHelper.report("DetailPlayerVM", "subtitles_issue", stage, fields, level)
    }

    fun logStaleResponse(source: String, sessionId: Long, subjectId: String) {
        // Logs both sides of the comparison that failed in isActiveSession: the response's session
        // and subject, and the current session, detail subject and playback subject.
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
        // A season counts as known here only when it is initialized and already has episodes.
        // Otherwise the loader runs, and it may itself answer from the cache.
        if (cached != null && cached.isInitialized && getEpisodeNumbers(season).isNotEmpty()) {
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
        // A null result from the first resolve, such as a stale session, ends the call with null
        // before any looping.
        var numbers = resolveSeasonEpisodes(sessionId, subjectId, season, reason) ?: return null
        // Keeps fetching pages until the episode shows up, the season stops being enabled, a page
        // load returns null, or a load leaves the next page where it was (it failed). Episode 0 or
        // below skips the loop and returns the first resolved list as it is.
        while (episode > 0 && !numbers.contains(episode) && isEnabled(season)) {
            val page = seasonCache[season]?.nextPage
            numbers = loadNextEpisodePageForSeason(sessionId, subjectId, season, reason) ?: return null
            if (seasonCache[season]?.nextPage == page) break
        }
        return numbers
    }

    /**
     * Returns the flow of the current episode number.
     */
    fun getSeasonNumberState(): StateFlow<Int> = resolutionFlow

    fun getSeasonSelectionState(): StateFlow<Int> = episodeIndexFlow

    fun getPlaybackLoadState(): StateFlow<CollectionUiState> = historyFlow

    fun getUiEvents(): SharedFlow<CollectionEvent> = collectionEventFlow

    fun buildResourceStreams(resources: List<BffResourceInfo>): List<StreamInfo> {
        val isVip = (subjectInfoFlow.value as? Resource.Success) ?.data ?.isVip ?: false
        // Resources without a URL are skipped. Each remaining resource gives one MP4 stream using
        // only its first parsed resolution, with duration multiplied by 1000 into durationMs.
        return resources.mapNotNull { resource ->
            val url = resource.url ?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val resolution = parseResolutions(resource.resolution).firstOrNull() ?: ""
            StreamInfo(buildStreamKey("resource", resolution, url), url, format = StreamFormat.MP4, resolution = resolution, durationMs = resource.duration * 1000L, isVip = isVip)
        }
    }

    fun findStreamByResolution(resolution: String): StreamInfo? {
        if (resolution.isBlank()) return null
        return getPlayableStreams().firstOrNull { it.resolution == resolution }
    }

    fun buildStreams(streams: List<BffStreamInfo>): List<StreamInfo> {
        val isVip = (subjectInfoFlow.value as? Resource.Success) ?.data ?.isVip ?: false
        // Each stream with a URL expands to one StreamInfo per parsed resolution, all sharing the
        // URL. Example: resolutions "1080p,720p" give two entries whose keys differ only in
        // resolution. No resolutions give one entry with resolution "".
        val playableStreams = streams.flatMap { stream ->
            val url = stream.url.takeIf { !it.isNullOrEmpty() } ?: return@flatMap emptyList()
            val format = stream.format ?: stream.streamType ?.toString()
            val streamFormat = resolveStreamFormat(stream)
            // The key uses the raw format, or streamType as text, while the player format comes
            // from resolveStreamFormat. A missing duration becomes 0.
            parseResolutions(stream.resolutions).ifEmpty { listOf("") }.map { resolution ->
                StreamInfo(buildStreamKey(format, resolution, url), url, format = streamFormat, signCookie = stream.signCookie ?: "", resolution = resolution, durationMs = (stream.duration ?: 0) * 1000L, isVip = isVip)
            }
        }
        AppLogger.info("DetailPlayerVM", "播放流映射结果: rawStreamCount=${streams.size}, playableCount=${playableStreams.size}, rawResolutions=${streams.map { it.resolutions }}, playableResolutions=${playableStreams.map { it.resolution }}")
        return playableStreams
    }

    private fun findSeasonInfo(season: Int): BffSeasonInfo? {
        val state = seasonInfoState.value as? Resource.Success<BffSeasonInfoData> ?: return null
        return state.data.seasons ?.firstOrNull { it.se == season }
    }

    private fun updateSeasonEpisodes(season: Int, episodes: List<Int>) {
        // Replaces allEp of the matching season in a copy of the data and republishes it. Nothing
        // happens while season info is not Success.
        val state = seasonInfoState.value as? Resource.Success<BffSeasonInfoData> ?: return
        val newSeasons = state.data.seasons ?.map { seasonInfo ->
            if (seasonInfo.se == season) seasonInfo.copy(allEp = episodes) else seasonInfo
        }
        if (newSeasons != null) seasonInfoState.value = Resource.Success(state.data.copy(seasons = newSeasons))
    }

    /**
     * Returns the id of the subject being played, used for playback, captions and stale checks.
     */
    internal fun getPlaybackSubjectId(): String = currentSubjectId2.takeIf { !it.isBlank() } ?: currentSubjectId

    private fun normalizeSeasonEpisode(seasonInfo: BffSeasonInfo, episode: Int, source: String): Int? {
        // A season without an episode list is checked like a resource entry instead.
        if (seasonInfo.allEp.orEmpty().isNotEmpty()) {
            return normalizeEpisode(listOf(seasonInfo), seasonInfo.se, episode, source)
        }
        // Example: no allEp and maxEp 10. Episode 4 stays 4, and episode 0 gives null.
        return filterResourceEpisode(seasonInfo.se, seasonInfo, BffSubjectResource(se = seasonInfo.se, ep = episode))
            ?: episode.takeIf { it > 0 }
    }

    private fun normalizeEpisode(seasons: List<BffSeasonInfo>, season: Int, episode: Int, source: String): Int? {
        val seasonInfo = seasons.firstOrNull { it.se == season }
        if (seasonInfo == null) {
            AppLogger.warn("DetailPlayerVM", "标准化集号失败，未找到对应季: source=$source, season=$season, episode=$episode")
            reportWrongContentIssue("normalize_episode_season_not_found", mapOf("source" to source, "season" to season, "episode" to episode), "w")
            return null
        }
        // Example: allEp [1, 2, 3] with episode 5 gives null. allEp [7] with episode 1 gives 7,
        // because a single-episode season takes its only episode.
        val availableEpisodes = episodeNumbersOf(seasonInfo)
        if (availableEpisodes.isEmpty()) {
            AppLogger.warn("DetailPlayerVM", "标准化集号失败，目标季无可选剧集: source=$source, season=$season, episode=$episode")
            reportWrongContentIssue("normalize_episode_empty_available", mapOf("source" to source, "season" to season, "episode" to episode), "w")
            return null
        }
        if (availableEpisodes.contains(episode)) return episode
        // A season with a single episode takes that episode whatever was asked for.
        if (availableEpisodes.size == 1) {
            val normalizedEpisode = availableEpisodes.first()
            AppLogger.warn("DetailPlayerVM", "候选集号未命中，但该季仅有一集，自动收敛: source=$source, season=$season, rawEpisode=$episode, normalizedEpisode=$normalizedEpisode")
            return normalizedEpisode
        }
        AppLogger.warn("DetailPlayerVM", "标准化集号失败，候选集号不在当前季可选列表中: source=$source, season=$season, rawEpisode=$episode, availableEpisodes=$availableEpisodes")
        reportWrongContentIssue("normalize_episode_not_in_available", mapOf("source" to source, "season" to season, "episode" to episode, "available_count" to availableEpisodes.size), "w")
        return null
    }

    private fun filterResourceEpisode(targetSeason: Int, seasonInfo: BffSeasonInfo?, resource: BffSubjectResource): Int? {
        // A missing or non-positive ep is rejected. A missing or non-positive se counts as the
        // target season.
        val ep = resource.ep ?: return null
        if (ep <= 0) return null
        val se = resource.se ?.takeIf { it > 0 }
        // Example: target season 2 and an item with se 3 is filtered out and reported.
        if (se != null && se != targetSeason) {
            AppLogger.warn("DetailPlayerVM", "resource 返回跨季数据，已过滤: targetSeason=$targetSeason, itemSe=$se, rawEp=$ep")
            reportWrongContentIssue("resource_cross_season_filtered", mapOf("target_season" to targetSeason, "resource_season" to se, "raw_episode" to ep), "w")
        } else {
            val maxEp = seasonInfo ?.maxEp ?: 0
            // A maxEp of 0 or below puts no upper bound on the episode. Example: maxEp 10 accepts
            // ep 10 and rejects ep 12.
            if (maxEp <= 0 || ep <= maxEp) return ep
            AppLogger.warn("DetailPlayerVM", "resource 集号超出当前季范围，已过滤: targetSeason=$targetSeason, rawEp=$ep, maxEp=$maxEp")
            reportWrongContentIssue("resource_episode_out_of_range", mapOf("target_season" to targetSeason, "raw_episode" to ep, "max_episode" to maxEp), "w")
        }
        return null
    }

    internal fun observeSubjectSessions() {
        // Null, the initial value, is skipped, so no session starts until requestSubjectReload is
        // called.
        viewModelScope.launch { subjectSessionState.collectLatest { request -> request?.let { handleSubjectSession(it) } } }
    }

    internal fun observePlaybackLoads() {
        // Each command goes to handlePlaybackLoad, and a newer command cancels one still being
        // handled.
        viewModelScope.launch { commandEvents.collectLatest { handlePlaybackLoad(it) } }
    }

    /**
     * Snapshot made by switchDubSession. Season and episode are null for non-series, and
     * resumePositionMs is never negative.
     */
    data class AudioSwitchRestoreContext(val sourceSubjectId: String, val targetSubjectId: String, val targetSeason: Int?, val targetEpisode: Int?, val resumePositionMs: Long, val subtitleSelectId: String, val subtitleLanguageCode: String)

    /** 追剧（My List）写库结果提示。 */
    enum class CollectionEvent { Added, Removed, Failed }

    /**
     * The empty default stands for no subject. refreshCollectionState and resetSessionState use it
     * to clear the state.
     */
    data class CollectionUiState(
        val subjectId: String = "",
        val isInCollection: Boolean = false,
    )

    /**
     * The episode chosen for a session start, with the position to resume from; 0 plays from the
     * beginning.
     */
    data class EpisodeSelection(
        val season: Int,
        val episode: Int,
        val resumePositionMs: Long,
    )

    /**
     * restoredSeason and restoredEpisode are null unless history had positive progress and
     * positive numbers. The subtitle fields are empty when there is no history.
     */
    data class HistoryRestoreSnapshot(
        val resumePositionMs: Long,
        val restoredSeason: Int?,
        val restoredEpisode: Int?,
        val subtitleSelectId: String,
        val subtitleLanguageCode: String,
    )

    /**
     * The default instance, disabled with all zeros, means no preview limit. When enabled, limitMs
     * is previewSeconds times 1000.
     */
    data class PaidPreviewConstraint(
        val isEnabled: Boolean = false,
        val previewSeconds: Int = 0,
        val limitMs: Long = 0L,
        val remainingMs: Long = 0L,
    )

    /**
     * sessionSubjectId is the subject the session was opened for and drives the stale checks.
     * requestSubjectId is the subject play info is fetched for, and it becomes currentSubjectId on
     * success.
     */
    data class PlayRequest(
        val sessionId: Long,
        val sessionSubjectId: String,
        val requestSubjectId: String,
        val season: Int?,
        val episode: Int?,
        val resumePositionMs: Long,
    )

    /**
     * Defaults mean a non-VIP subject, no biz code and playable content.
     */
    data class TrackingState(val payTypeCode: Int = 0, val bizCode: String = "", val canWatch: Boolean = true)

    /**
     * Play request for the player: the stream to open and where to start, in milliseconds.
     */
    data class PlayInfoEvent(
        val stream: StreamInfo,
        val resumePositionMs: Long,
    )

    /**
     * Held by reference in seasonCache and mutated in place by the loader. The defaults describe a
     * season whose first page has not been requested yet.
     */
    data class SeasonEpisodePageCache(
        var nextPage: String? = "1",
        var isHasMore: Boolean = true,
        var isLoading: Boolean = false,
        var isInitialized: Boolean = false,
    )

    /**
     * Inclusive episode bounds sent with fixed-range page requests; episodeRangeOf only builds it
     * when epFrom is at most epTo and epTo is positive.
     */
    data class SeasonEpisodeRange(
        val epFrom: Int,
        val epTo: Int,
    )

    /**
     * subjectId and streamId say whose captions these are. An empty list under a key means loading
     * is under way or no captions exist, and an empty streamId means no caption lookup was
     * possible.
     */
    data class DetailUiState(
        val subjectId: String = "",
        val streamId: String = "",
        val captions: List<BffExtCaption> = emptyList(),
    )
}
