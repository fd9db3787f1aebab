package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bl.Resource
import cl.PlayRepository
import cl.SeasonRepository
import cl.SubjectRepository
import com.transsion.tvdata.bean.BffDubInfoData
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffResourceInfo
import com.transsion.tvdata.bean.BffSeasonInfo
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffStreamInfo
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import logging.AppLogger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DetailPlayerViewModel : ViewModel() {

    private val repository = PlayRepository()
    private val subjectRepository = SubjectRepository()
    private val seasonRepository = SeasonRepository()

    /** 分辨率管理：从候选播放流中挑选默认流。 */
    private val resolutionManager = TvResolutionManager()

    /** 当前播放流缓存。 */
    private var _currentStream: StreamInfo? = null

    private var subtitlesLoaded: Boolean = false

    /** 每次下发新的播放请求时复位。 */
    private var playbackStarted: Boolean = false

    /**
     * Starts Idle, so getters that need Success data return empty results until the subject loads.
     */
    private val _subjectInfoFlow = MutableStateFlow<Resource<BffSubjectInfo>>(Resource.Idle)

    /** 外部可观察的 SubjectInfo 状态流。 */
    val subjectInfoFlow: StateFlow<Resource<BffSubjectInfo>> = _subjectInfoFlow.asStateFlow()

    private val _seasonState = MutableStateFlow<Resource<BffSeasonInfoData>>(Resource.Idle)

    /** 分页后的季展示状态：由预加载/按页加载后的分集集合驱动。 */
    val seasonState: StateFlow<Resource<BffSeasonInfoData>> = _seasonState.asStateFlow()

    /** 当前播放的季（默认1） */
    val currentSeason = MutableStateFlow(1)

    /** 当前播放的集 */
    val currentEpisode = MutableStateFlow(1)

    private val _playInfoFlow = MutableStateFlow<Resource<BffPlayInfoData>>(Resource.Idle)

    /** BFF Play Info 状态流 */
    val playInfoFlow: StateFlow<Resource<BffPlayInfoData>> = _playInfoFlow.asStateFlow()

    /** 播放请求事件（播放流 + 起播位置） */
    val captionEventFlow = MutableSharedFlow<PlayInfoEvent>(extraBufferCapacity = 1)

    private val _dubInfoFlow = MutableStateFlow<Resource<BffDubInfoData>>(Resource.Idle)

    /** 配音信息状态流 */
    val dubInfoFlow: StateFlow<Resource<BffDubInfoData>> = _dubInfoFlow.asStateFlow()

    private val _playbackProgressFlow = MutableStateFlow(PlaybackProgressState())

    /** 播放进度状态流 */
    val playbackProgressFlow: StateFlow<PlaybackProgressState> = _playbackProgressFlow.asStateFlow()

    private val _eventFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val eventFlow: SharedFlow<Unit> = _eventFlow.asSharedFlow()

    // ---------------------------------------------------------------
    // 内部状态：当前 subjectId
    // ---------------------------------------------------------------

    private var currentSubjectId: String = ""

    private val playerUiEventFlow = MutableSharedFlow<PlayerUiEvent>()

    /** 当前会话 id，随分页加载请求一起传递。 */
    private var activeSessionId: Long = 0L

    /** 按季缓存分页加载状态：season -> 状态。 */
    private val seasonEpisodePageCache = mutableMapOf<Int, SeasonPageState>()

    /**
     * Holds a position in milliseconds and starts at 0, which means from the beginning.
     */
    private var lastPlaybackPositionMs: Long = 0L

    /**
     * 加载指定季锚点集附近的分集。
     */
    fun loadEpisodeWindow(season: Int, anchorEpisode: Int, reason: String) {
        // The reason string is passed through to the preload, which decides whether a load is
        // needed.
        triggerSeasonPagePreloadIfNeeded(season, anchorEpisode, reason)
    }

    /**
     * 返回指定季在当前分页状态中已加载的集号列表；无数据时返回空列表。
     */
    fun getEpisodeNumbers(season: Int): List<Int> {
        // Only a Success state gives numbers. Idle, Loading and error states all read as no
        // episodes.
        val data = (seasonState.value as? Resource.Success<BffSeasonInfoData>)?.data ?: return emptyList()
        // The first season whose se matches wins. A season missing from the data gives an empty
        // list.
        val seasonInfo = data.seasons?.firstOrNull { it.se == season } ?: return emptyList()
        return collectEpisodeNumbers(seasonInfo)
    }

    /**
     * 当前季之后还有下一季、且下一季尚未加载也未在加载中时，后台预取下一季的第一页分集。
     */
    fun prefetchNextSeasonFirstPage(sessionId: Long, subjectId: String, currentSeason: Int, reason: String) {
        val seasons = getSeasonList()
        val seasonIndex = seasons.indexOfFirst { it.se == currentSeason }
        // The index must be below lastIndex so that seasons[seasonIndex + 1] exists. An unknown
        // current season (-1) or the last season does nothing.
        if (seasonIndex >= 0 && seasonIndex < seasons.lastIndex) {
            val nextSeason = seasons[seasonIndex + 1].se
            val state = seasonEpisodePageCache[nextSeason]
            // Skip when a request is already in flight or done, so repeated calls do not start
            // duplicate loads for the same season.
            if (state?.isLoading == true || state?.isLoaded == true) {
                return
            }
            // The load runs in the background, so the caller does not wait. Its result only
            // reaches the cache or state that loadSeasonPageIfNeeded updates.
            viewModelScope.launch {
                loadSeasonPageIfNeeded(sessionId, subjectId, nextSeason, "prefetch_next_season:$reason")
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

        val indexInCurrent = loadedEpisodes.indexOf(currentEpisodeNo)
        // For example, loaded [1, 2, 3] with current 2 returns (season, 3). When current is 3, the
        // last element, this step is skipped.
        if (indexInCurrent >= 0 && indexInCurrent < loadedEpisodes.lastIndex) {
            return season to loadedEpisodes[indexInCurrent + 1]
        }

        // This also runs when the loaded list is empty and the current episode is missing, since
        // indexOf and lastIndex are both -1. In that case the page load is tried rather than
        // jumping to the next season.
        if (indexInCurrent == loadedEpisodes.lastIndex && isSeasonEnabled(season)) {
            // This load uses the active session and subject, not values passed in by the caller.
            val merged = loadSeasonPageIfNeeded(
                activeSessionId,
                currentSubjectId,
                season,
                "auto_play_next"
            ) ?: return null
            val indexAfterMerge = merged.indexOf(currentEpisodeNo)
            // The range 0 until lastIndex leaves out the last index, so the episode must still
            // have a successor after the merge. For example, merged [1..20] with current 10
            // returns 11, and current 20 falls through to the next season.
            if (indexAfterMerge in 0 until merged.lastIndex) {
                return season to merged[indexAfterMerge + 1]
            }
        }

        val seasonIds = getSeasonList().map { it.se }
        val seasonIndex = seasonIds.indexOf(season)
        // A season not found in the list, or the last season, means there is no next episode.
        if (seasonIndex < 0 || seasonIndex >= seasonIds.size - 1) return null

        val nextSeason = seasonIds[seasonIndex + 1]
        // The next season is loaded in full here, not through the page cache check used for the
        // current season.
        val nextEpisodeList = loadSeasonAsync(
            activeSessionId,
            currentSubjectId,
            nextSeason,
            "auto_play_next_season"
        ) ?: return null
        // The next season's first loaded episode is used, which is not always episode 1. An empty
        // list gives null.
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
        val loadedEpisodes = ensureEpisodePageLoaded(
            sessionId,
            subjectId,
            selection.season,
            selection.episode,
            "initial_selection"
        ) ?: return null
        // The requested episode is kept only if it is in the loaded, playable list for that
        // season.
        if (loadedEpisodes.contains(selection.episode)) {
            return selection
        }
        // The fallback stays in the same season. If the page loaded but has no episodes, there is
        // nothing to play and this returns null.
        val fallbackEpisode = loadedEpisodes.firstOrNull() ?: return null
        AppLogger.warn(
            "DetailPlayerVM",
            "初始化选集不在已加载可播列表中，回退当前季首集: season=${selection.season}, targetEpisode=${selection.episode}, fallbackEpisode=$fallbackEpisode"
        )
        logEpisodeStage(
            "initial_selection_fallback_first_episode",
            mapOf(
                "season" to selection.season,
                "target_episode" to selection.episode,
                "fallback_episode" to fallbackEpisode
            ),
            "w"
        )
        // Only the episode changes. Every other field of the selection is kept.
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

        // Resources are tried only when pickDefault returns null, even if streams was not empty
        // but none of its entries could be picked.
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
            recordStage(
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
            recordStage(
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
            recordStage(
                stage = "default_stream_not_found",
                fields = mapOf(
                    "streams_count" to fromStreams.size,
                    "resources_count" to fromResources.size
                ),
                level = "w"
            )
        }
        // Null when neither source gives a stream. The caller treats that as having no playable
        // address.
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
        // When nothing can be picked, the cached stream, playback flag and progress are left as
        // they were, and no event is sent.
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

        // VIP is read from the subject state at request time. While that state is Idle, Loading or
        // failed, isVip is false, so vipRequired is false even for VIP content.
        val streamWithVip = defaultStream.copy(vipRequired = isVip)
        // Only set on a successful pick, so a failed call keeps the previous stream cached.
        _currentStream = streamWithVip
        // Reset before emitting so that a start signal from an earlier stream is not taken as the
        // start of this one.
        playbackStarted = false
        // Progress is set to the resume point before the event goes out, so observers of
        // playbackProgressFlow already see the new start position when the player switches.
        updatePlaybackProgress(resumePositionMs)

        // With no replay and one extra buffer slot, this returns false only when a collector is
        // active and the one slot is already taken. With no collector at all it returns true and
        // the event is dropped, so emitted=true does not prove the player received it.
        val emitted = captionEventFlow.tryEmit(PlayInfoEvent(streamWithVip, resumePositionMs))
        AppLogger.debug("DetailPlayerVM", "下发播放请求: emitted=$emitted, streamId=${streamWithVip.streamId}, resolution=${streamWithVip.resolution}, format=${streamWithVip.format}, resume=${resumePositionMs}ms, vipRequired=${streamWithVip.vipRequired}, url=${describeUrl(streamWithVip.url)}")
        logStage(
            stage = "play_request_emit",
            fields = mapOf(
                "emitted" to emitted,
                "stream_id" to streamWithVip.streamId,
                "resolution" to streamWithVip.resolution,
                "format" to streamWithVip.format.name,
                "resume_ms" to resumePositionMs,
                "vip_required" to streamWithVip.vipRequired,
                "url_preview" to describeUrl(streamWithVip.url)
            )
        )
        recordStage(
            "play_request_emit",
            mapOf(
                "emitted" to emitted,
                "stream_id" to streamWithVip.streamId,
                "resolution" to streamWithVip.resolution,
                "format" to streamWithVip.format.name,
                "resume_ms" to resumePositionMs
            )
        )
        // A lost request is only logged. It is not retried, and the stream is still returned and
        // cached as current.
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
            recordStage(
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

}
