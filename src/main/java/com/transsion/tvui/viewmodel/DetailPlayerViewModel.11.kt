package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bl.Resource
import cl.DetailRepository
import cl.SeasonRepository
import cl.SubjectRepository
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffResourceInfo
import com.transsion.tvdata.bean.BffSeasonInfo
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffStreamInfo
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvdata.bean.BffSubjectResource
import com.transsion.tvplayer.StreamFormat
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import logging.AppLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.p
import kotlinx.coroutines.launch

class DetailPlayerViewModel(
    private val repository: DetailRepository,
    private val subjectRepository: SubjectRepository,
    private val seasonRepository: SeasonRepository,
    private val resolutionManager: TvResolutionManager
) : ViewModel() {
    private var durationMs: Long = 0L
    private var currentStream: StreamInfo? = null
    private var loadJob: Job? = null
    private var autoPlayEnabled: Boolean = true

    val subjectInfoFlow: StateFlow<Resource<BffSubjectInfo>> = MutableStateFlow(Resource.Loading())
    val seasonInfoState = MutableStateFlow<Resource<BffSeasonInfoData>>(Resource.Loading())
    private val currentSeason = MutableStateFlow(1)
    private val currentSeasonFlow: StateFlow<Int> = MutableStateFlow(1)

    private val episodeIndexFlow: StateFlow<Int> = MutableStateFlow(1)

    private val currentEpisode = MutableStateFlow(1)

    val resolutionFlow: StateFlow<Int> = MutableStateFlow(1)
    val playInfoState = MutableStateFlow<Resource<BffPlayInfoData>>(Resource.Loading())
    private val historyFlow: StateFlow<CollectionUiState> = MutableStateFlow(CollectionUiState())
    private val collectionEventFlow: SharedFlow<VipPayState> = MutableSharedFlow()

    private var audioSwitchRestoreContext: AudioSwitchRestoreContext? = null
    private var currentSubjectId: String = ""
    private var currentSubjectId2: String = ""
    private var currentSubjectId3: String = ""
    private var currentResolution: String = ""
    private var subtitleSelectId: String = ""
    private var subtitleLanguageCode: String = ""

    fun getSeasonNumberState(): StateFlow<Int> = resolutionFlow

    fun getSeasonSelectionState(): StateFlow<Int> = episodeIndexFlow

    fun getPlaybackLoadState(): StateFlow<CollectionUiState> = historyFlow

    fun getUiEvents(): SharedFlow<VipPayState> = collectionEventFlow

    /**
     * Builds MP4 streams from resource entries. Only the first parsed resolution is used, and
     * entries without a URL are skipped. The VIP flag applies to every entry and is false until
     * subject info has loaded successfully.
     */
    fun buildResourceStreams(resources: List<BffResourceInfo>): List<StreamInfo> {
        val isVip = (subjectInfoFlow.value as? Resource.Success) ?.data ?.isVip ?: false
        return resources.mapNotNull { resource ->
            val url = resource.url ?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val resolution = parseResolutions(resource.resolution).firstOrNull() ?: ""
            // The resource duration is in seconds, so 90 becomes 90000 ms.
            StreamInfo(buildCacheKey("resource", resolution, url), url, format = StreamFormat.MP4, resolution = resolution, durationMs = resource.duration * 1000L, isVip = isVip)
        }
    }

    /**
     * A blank resolution never matches, even though streams built without a resolution carry an
     * empty one.
     */
    fun findStreamByResolution(resolution: String): StreamInfo? {
        if (resolution.isBlank()) return null
        return getPlayableResources().firstOrNull { it.resolution == resolution }
    }

    /**
     * Expands each stream into one StreamInfo per parsed resolution. If a stream has two
     * resolutions, it yields two entries with the same URL and different cache keys. A stream with
     * no parseable resolution still yields one entry with an empty resolution. Streams with a null
     * or empty URL are dropped.
     */
    fun buildStreams(streams: List<BffStreamInfo>): List<StreamInfo> {
        val isVip = (subjectInfoFlow.value as? Resource.Success) ?.data ?.isVip ?: false
        val playableStreams = streams.flatMap { stream ->
            val url = stream.url.takeIf { !it.isNullOrEmpty() } ?: return@flatMap emptyList()
            // The cache key prefers the declared format string and falls back to the stream type,
            // so two streams that differ only in type stay distinct.
            val format = stream.format ?: stream.streamType ?.toString()
            val streamFormat = resolveStreamFormat(stream)
            parseResolutions(stream.resolutions).ifEmpty { listOf("") }.map { resolution ->
                StreamInfo(buildCacheKey(format, resolution, url), url, format = streamFormat, signCookie = stream.signCookie ?: "", resolution = resolution, durationMs = (stream.duration ?: 0) * 1000L, isVip = isVip)
            }
        }
        AppLogger.info("DetailPlayerVM", "播放流映射结果: rawStreamCount=${streams.size}, playableCount=${playableStreams.size}, rawResolutions=${streams.map { it.resolutions }}, playableResolutions=${playableStreams.map { it.resolution }}")
        return playableStreams
    }

    /**
     * Returns null while season info is loading or has failed, as well as when no season has that
     * number.
     */
    private fun findSeasonInfo(season: Int): BffSeasonInfo? {
        val state = seasonInfoState.value as? Resource.Success<BffSeasonInfoData> ?: return null
        return state.data.seasons ?.firstOrNull { it.se == season }
    }

    /**
     * Replaces the episode list of the matching season only. The state is left unchanged unless
     * season info is a success with a non-null season list.
     */
    private fun updateSeasonEpisodes(season: Int, episodes: List<Int>) {
        val state = seasonInfoState.value as? Resource.Success<BffSeasonInfoData> ?: return
        val newSeasons = state.data.seasons ?.map { seasonInfo ->
            if (seasonInfo.se == season) seasonInfo.copy(allEp = episodes) else seasonInfo
        }
        // A new Resource.Success is assigned, not mutated in place, so StateFlow collectors see
        // the change.
        if (newSeasons != null) seasonInfoState.value = Resource.Success(state.data.copy(seasons = newSeasons))
    }

    /**
     * The second subject id wins when it is not blank; otherwise the primary id is used.
     */
    private fun getPlaybackSubjectId(): String = currentSubjectId2.takeIf { !it.isBlank() } ?: currentSubjectId

    /**
     * The source label is passed along only to tag log and report entries.
     */
    private fun normalizeSeasonEpisode(seasonInfo: BffSeasonInfo, episode: Int, source: String): Int? {
        // A season without an episode list is checked like a resource entry instead.
        if (seasonInfo.allEp.orEmpty().isNotEmpty()) {
            return normalizeEpisode(listOf(seasonInfo), seasonInfo.se, episode, source)
        }
        // A season without an episode list gets a synthetic resource for the asked episode, so it
        // is range-checked against maxEp. If that check rejects it, any positive episode is still
        // accepted as a fallback. Zero or a negative number gives null.
        return filterResourceEpisode(seasonInfo.se, seasonInfo, BffSubjectResource(se = seasonInfo.se, ep = episode))
            ?: episode.takeIf { it > 0 }
    }

    /**
     * Returns the episode only if it is valid for the given season, or null after logging and
     * reporting why. The order matters: a missing season, then an empty episode list, then an
     * exact match, then the single-episode fallback.
     */
    private fun normalizeEpisode(seasons: List<BffSeasonInfo>, season: Int, episode: Int, source: String): Int? {
        val seasonInfo = seasons.firstOrNull { it.se == season }
        if (seasonInfo == null) {
            AppLogger.warn("DetailPlayerVM", "标准化集号失败，未找到对应季: source=$source, season=$season, episode=$episode")
            reportWrongContentIssue("normalize_episode_season_not_found", mapOf("source" to source, "season" to season, "episode" to episode), "w")
            return null
        }
        val availableEpisodes = getEpisodeNumbers(seasonInfo)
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
        // A season with several episodes and no exact match is never guessed; it always yields
        // null.
        return null
    }

    /**
     * Returns the episode only when it is positive and belongs to the target season. An unset or
     * non-positive season on the resource counts as matching. A maxEp of zero or less means the
     * season has no upper bound, so any positive episode passes; for example, with maxEp 12,
     * episode 12 is kept and episode 13 is dropped and reported.
     */
    private fun filterResourceEpisode(targetSeason: Int, seasonInfo: BffSeasonInfo?, resource: BffSubjectResource): Int? {
        val ep = resource.ep ?: return null
        if (ep <= 0) return null
        val se = resource.se ?.takeIf { it > 0 }
        if (se != null && se != targetSeason) {
            AppLogger.warn("DetailPlayerVM", "resource 返回跨季数据，已过滤: targetSeason=$targetSeason, itemSe=$se, rawEp=$ep")
            reportWrongContentIssue("resource_cross_season_filtered", mapOf("target_season" to targetSeason, "resource_season" to se, "raw_episode" to ep), "w")
        } else {
            val maxEp = seasonInfo ?.maxEp ?: 0
            if (maxEp <= 0 || ep <= maxEp) return ep
            AppLogger.warn("DetailPlayerVM", "resource 集号超出当前季范围，已过滤: targetSeason=$targetSeason, rawEp=$ep, maxEp=$maxEp")
            reportWrongContentIssue("resource_episode_out_of_range", mapOf("target_season" to targetSeason, "raw_episode" to ep, "max_episode" to maxEp), "w")
        }
        return null
    }

    private fun observeSubjectSessions() {
        // collectLatest cancels the previous collection when a new session value arrives. The
        // collection is tied to viewModelScope and stops when the ViewModel is cleared.
        viewModelScope.launch { getSubjectSessionState(this@DetailPlayerViewModel).p().collectLatest { } }
    }

    private fun observePlaybackLoads() {
        viewModelScope.launch { getPlayRequests(this@DetailPlayerViewModel).collectLatest { } }
    }

    data class AudioSwitchRestoreContext(val sourceSubjectId: String, val targetSubjectId: String, val targetSeason: Int?, val targetEpisode: Int?, val resumePositionMs: Long, val subtitleSelectId: String, val subtitleLanguageCode: String)

}
