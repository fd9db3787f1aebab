/*
 * Runs the short drama detail page. loadSubject fetches the info, the first season's episodes, the
 * collection flag and the dubs one after another, then starts the first episode. Playback goes
 * from playEpisode to requestPlay, which fetches streams for the playing subject (the dub, once
 * one is chosen), emits a PlaybackRequest and then the captions. subjectId is the page's subject;
 * requests capture it and drop their result when it has changed. loadJob and playJob keep at most
 * one load and one play request running.
 */
package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffDubInfo
import com.transsion.tvdata.bean.BffExtCaption
import com.transsion.tvdata.bean.BffShortTvInfo
import com.transsion.tvdata.bean.BffStreamInfo
import com.transsion.tvdata.db.CollectionEntity
import com.transsion.tvplayer.StreamFormat
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import config.TrialConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import logging.AppLogger
import resource.Resource

/**
 * 短剧详情：作品信息、分集列表（非会员仅前几集免费）、当前集、加锁集事件（去会员页）、播放请求与追剧状态。
 */
class ShortTvDetailViewModel : ViewModel() {

    /** 一集；isLocked 表示非会员不可看。 */
    data class EpisodeUiModel(val miniId: String, val episode: Int, val isLocked: Boolean)

    /** 点了加锁的集。 */
    data class LockedEpisodeEvent(val miniId: String, val episode: Int)

    /**
     * toggleCollection changes this flag before its database write finishes.
     */
    data class CollectionUiState(val isInCollection: Boolean = false)

    /** 播放某一集：流与起播位置。 */
    data class PlaybackRequest(val stream: StreamInfo, val resumePositionMs: Long, val miniId: String, val episode: Int)

    /** 正在播的集的字幕。 */
    data class CaptionState(val miniId: String = "", val captions: List<BffExtCaption> = emptyList())

    private val repository = TvServiceLocator.getPlayerRepository()
    private val collectionRepository = TvServiceLocator.getSeasonRepository()
    /**
     * Picks the default stream in requestPlay.
     */
    private val resolutionManager = TvResolutionManager()

    /**
     * Stays Loading until loadSubject's info request ends; clearSubject sets it back.
     */
    private val _shortInfo = MutableStateFlow<Resource<BffShortTvInfo>>(Resource.Loading)
    val shortInfo: StateFlow<Resource<BffShortTvInfo>> = _shortInfo

    private val _episodesState = MutableStateFlow<List<EpisodeUiModel>>(emptyList())
    val episodesState: StateFlow<List<EpisodeUiModel>> = _episodesState

    private val _currentEpisode = MutableStateFlow<EpisodeUiModel?>(null)
    val currentEpisode: StateFlow<EpisodeUiModel?> = _currentEpisode

    /**
     * With one buffer slot and no replay, an event sent with no collector is lost, and a second
     * event while one is still waiting is dropped.
     */
    private val _lockedEpisodes = MutableSharedFlow<LockedEpisodeEvent>(extraBufferCapacity = 1)
    val lockedEpisodes: SharedFlow<LockedEpisodeEvent> = _lockedEpisodes

    /**
     * replay = 1 keeps the last request, so a player that subscribes late, or again, still gets
     * the episode to play.
     */
    private val _playbackRequests = MutableSharedFlow<PlaybackRequest>(replay = 1)
    val playbackRequests: SharedFlow<PlaybackRequest> = _playbackRequests

    private val _collectionState = MutableStateFlow(CollectionUiState())
    val collectionState: StateFlow<CollectionUiState> = _collectionState

    /**
     * miniId tells a collector which episode the caption list belongs to.
     */
    private val _captions = MutableStateFlow(CaptionState())
    val captions: StateFlow<CaptionState> = _captions

    private val _dubs = MutableStateFlow<Resource<List<BffDubInfo>>>(Resource.Loading)
    val dubs: StateFlow<Resource<List<BffDubInfo>>> = _dubs

    /**
     * The page's subject; requestPlay and reloadStream compare it after their network call to drop
     * results for a subject that has since changed.
     */
    private var subjectId = ""
    /** 正在播的配音版本（默认为作品本身）。 */
    private var playingSubjectId = ""
    /**
     * The current episode's streams, replaced by requestPlay and reloadStream, and read by
     * availableStreams and findStreamByResolution.
     */
    private var streams: List<StreamInfo> = emptyList()
    private var loadJob: Job? = null
    private var playJob: Job? = null

    fun getInfoState(): StateFlow<Resource<BffShortTvInfo>> = shortInfo

    fun currentSubjectId(): String = playingSubjectId.ifBlank { subjectId }

    fun isMember(): Boolean = TvServiceLocator.isVip()

    /** 加载作品与分集，并播放第一集。 */
    fun loadSubject(subjectId: String) {
        this.subjectId = subjectId
        // A new subject always starts with its own audio, not the previous dub.
        playingSubjectId = subjectId
        // A play request already started for the old subject is not cancelled here; requestPlay's
        // subject check drops its result.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Each step is wrapped in runCatching, so one failed request yields a Failure or an
            // empty value and the later steps still run.
            val info = runCatching { repository.fetchSubjectInfo(subjectId).data }.getOrNull()
            _shortInfo.value = info?.let { Resource.Success(it) } ?: Resource.Failure("短剧详情为空")
            // Episode numbers come from the first season's allEp; when that is null or empty they
            // run from 1 to maxEp, e.g. maxEp 3 gives [1, 2, 3]. No season gives no episodes.
            val episodes = runCatching { repository.fetchSeasons(subjectId).data?.seasons?.firstOrNull() }.getOrNull()
                ?.let { season -> season.allEp?.takeIf { it.isNotEmpty() } ?: (1..season.maxEp).toList() }.orEmpty()
            val freeCount = TrialConfig.freeEpisodeCount()
            // Locking goes by list position, not episode number: with freeCount 3 the first three
            // entries are free and the rest are locked for non-members, while members get none
            // locked.
            _episodesState.value = episodes.mapIndexed { index, ep ->
                EpisodeUiModel("${subjectId}_$ep", ep, !isMember() && index >= freeCount)
            }
            // A failed collection read counts as not collected.
            val inList = runCatching { collectionRepository.loadCollections() }.getOrDefault(emptyList()).any { it.subjectId == subjectId }
            _collectionState.value = CollectionUiState(inList)
            _dubs.value = runCatching { repository.getDubInfo(subjectId).data?.items }.getOrNull()
                ?.let { Resource.Success(it) } ?: Resource.Failure("配音数据为空")
            // The first episode starts only after every step; if it is locked, a
            // LockedEpisodeEvent goes out instead of playback.
            _episodesState.value.firstOrNull()?.let { playEpisode(it) }
        }
    }

    /** 加锁集（非会员）发出事件去会员页；其余取播放流并下发播放请求。 */
    fun playEpisode(episode: EpisodeUiModel) {
        // Membership is checked again, so a user who became a member after the list was built can
        // play episodes still marked locked.
        if (episode.isLocked && !isMember()) {
            AppLogger.info("ShortTvPlayback", "locked_episode miniId=${episode.miniId}")
            _lockedEpisodes.tryEmit(LockedEpisodeEvent(episode.miniId, episode.episode))
            return
        }
        // Set before the stream request, so currentEpisode changes even when that request later
        // fails.
        _currentEpisode.value = episode
        // Every new episode starts at position 0 in the current dub.
        requestPlay(currentSubjectId(), episode, 0L)
    }

    /** 取该集的播放流（默认清晰度）与字幕，下发播放请求。 */
    private fun requestPlay(playSubjectId: String, episode: EpisodeUiModel, resumePositionMs: Long) {
        // Captured so the result is dropped if loadSubject or clearSubject changes the subject
        // while getPlayInfo runs.
        val subject = subjectId
        // A new request cancels the previous one, so quick episode changes emit only the last.
        playJob?.cancel()
        playJob = viewModelScope.launch {
            val data = runCatching { repository.getPlayInfo(playSubjectId, 1, episode.episode).data }.getOrNull()
            if (subject != subjectId) return@launch
            streams = data?.streams.orEmpty().mapNotNull { it.toStreamInfo() }
            // With no usable stream (none with a URL, or no default) it stops silently: no request
            // goes out and the old captions stay.
            val stream = resolutionManager.pickDefault(streams) ?: return@launch
            // The request is emitted before captions are fetched, so playback does not wait for
            // them; captions follow with the same miniId.
            _playbackRequests.emit(PlaybackRequest(stream, resumePositionMs, episode.miniId, episode.episode))
            // A failed caption request gives an empty list, which still replaces the previous
            // episode's captions.
            val captions = runCatching { repository.fetchCaptions(playSubjectId, stream.streamId).data?.captions }.getOrNull()
            _captions.value = CaptionState(episode.miniId, captions.orEmpty())
        }
    }

    /** 换配音：在同一集、同一位置播放配音版本。 */
    fun switchDub(newSubjectId: String, seekMs: Long) {
        // Without a current episode the dub choice is ignored and playingSubjectId is left as it
        // was.
        val episode = _currentEpisode.value ?: return
        // Later episodes also play in this dub, because playEpisode goes through currentSubjectId.
        playingSubjectId = newSubjectId
        requestPlay(newSubjectId, episode, seekMs)
    }

    /** 重新取当前集的播放流列表（不打断播放）。 */
    fun reloadStream() {
        val episode = _currentEpisode.value ?: return
        val subject = subjectId
        // Not tied to playJob, so it neither cancels nor is cancelled by a play request; a null
        // answer keeps the old list.
        viewModelScope.launch {
            val data = runCatching { repository.getPlayInfo(currentSubjectId(), 1, episode.episode).data }.getOrNull()
            if (subject == subjectId && data != null) streams = data.streams.orEmpty().mapNotNull { it.toStreamInfo() }
        }
    }

    /** 播放下一集；没有下一集时返回 false。 */
    fun playNextEpisode(): Boolean {
        val list = _episodesState.value
        // indexOfFirst gives -1 when no episode is current, so +1 is index 0 and the first episode
        // plays; on the last episode the index is past the end and false is returned.
        val next = list.getOrNull(list.indexOfFirst { it.miniId == _currentEpisode.value?.miniId } + 1) ?: return false
        // A locked next episode still returns true; playEpisode sends the locked event instead.
        playEpisode(next)
        return true
    }

    /** 分集一次全部加载，不按可见位置分页。 */
    fun onLastVisibleEpisodeChanged(position: Int) {}

    fun availableStreams(): List<StreamInfo> = streams

    /**
     * Compares against the value toStreamInfo stores, without the "p", e.g. "720" rather than
     * "720p".
     */
    fun findStreamByResolution(resolution: String): StreamInfo? = streams.firstOrNull { it.resolution == resolution }

    /** 加入 / 移出「我的片单」，写库失败时回滚。 */
    fun toggleCollection() {
        // Needs loaded info, because the collection record is built from it.
        val info = (_shortInfo.value as? Resource.Success)?.data ?: return
        val wasIn = _collectionState.value.isInCollection
        // The flag flips before the write so the UI answers at once; a failed insert or delete
        // restores the old value.
        _collectionState.value = CollectionUiState(!wasIn)
        viewModelScope.launch {
            // The record uses the page's subjectId, not the dub being played.
            val entity = CollectionEntity(subjectId, title = info.title, coverUrl = info.cover?.url, thumbnail = info.cover?.thumbnail, subjectType = info.subjectType, totalEpisode = info.totalEpisode)
            runCatching { if (wasIn) collectionRepository.delete(entity) else collectionRepository.insert(entity) }
                .onFailure { _collectionState.value = CollectionUiState(wasIn) }
        }
    }

    fun stopLoading() {
        loadJob?.cancel()
    }

    /**
     * playJob keeps running, but requestPlay's subject check drops its result once subjectId is
     * cleared.
     */
    fun clearSubject() {
        stopLoading()
        subjectId = ""
        playingSubjectId = ""
        streams = emptyList()
        _shortInfo.value = Resource.Loading
        _episodesState.value = emptyList()
        _currentEpisode.value = null
        _collectionState.value = CollectionUiState()
    }

    private fun BffStreamInfo.toStreamInfo(): StreamInfo? {
        // Returning null drops the stream in the callers' mapNotNull.
        val url = url?.takeIf { it.isNotBlank() } ?: return null
        // An unknown or missing format falls back to MP4.
        val format = runCatching { StreamFormat.valueOf(format.orEmpty().uppercase()) }.getOrDefault(StreamFormat.MP4)
        // resolution takes precedence over the first entry of resolutions, e.g. resolutions
        // "1080p,720p" gives "1080".
        val resolution = (resolution ?: resolutions?.substringBefore(",")).orEmpty().trim().removeSuffix("p")
        // duration is taken as seconds and stored in milliseconds, e.g. 90 becomes 90000; a
        // missing duration gives 0.
        return StreamInfo(id.orEmpty(), url, format, signCookie.orEmpty(), resolution, (duration ?: 0L) * 1000L)
    }
}
