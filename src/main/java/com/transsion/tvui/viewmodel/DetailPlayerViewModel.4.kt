package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import bl.Resource
import cl.ResourceRepository
import cl.SeasonRepository
import cl.SubjectRepository
import com.transsion.tvdata.bean.BffDubInfoData
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffSeasonInfo
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffStreamInfo
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvplayer.StreamFormat
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import logging.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// View model that drives the detail player screen.
class DetailPlayerViewModel(
    private val subjectRepository: SubjectRepository,
    private val seasonRepository: SeasonRepository,
    private val repository: ResourceRepository,
    private val resolutionManager: TvResolutionManager
) : ViewModel() {

    var currentStream: StreamInfo? = null
    var isPlaybackStarted = false
    private val _subjectInfo = MutableStateFlow<Resource<BffSubjectInfo>>(Resource.Loading)
    val subjectInfo: StateFlow<Resource<BffSubjectInfo>> = _subjectInfo.asStateFlow()
    private val _seasonInfo = MutableStateFlow<Resource<BffSeasonInfoData>>(Resource.Loading)
    private val currentSeason = MutableStateFlow(1)
    private val browsingSeason = MutableStateFlow(1)
    private val currentEpisode = MutableStateFlow(1)
    val playInfo: StateFlow<Resource<BffPlayInfoData>> = _playInfo.asStateFlow()
    val dubInfo: StateFlow<Resource<BffDubInfoData>> = _dubInfo.asStateFlow()
    val paidPreviewConstraint: StateFlow<PaidPreviewConstraint> = _paidPreviewConstraint.asStateFlow()
    private val _events = MutableSharedFlow<DetailPlayerEvent>()
    private val seasonCache = mutableMapOf<Int, SeasonEpisodePageCache>()
    var subtitleSelectIdHint: String? = null
    var currentResolution: String? = null

    data class SeasonEpisodeRange(val epFrom: Int, val epTo: Int)

    fun isEnabled(season: Int): Boolean {
        /**
         * A season absent from the cache counts as not enabled.
         */
        return seasonCache[season]?.isHasMore == true
    }

    suspend fun resolveDefaultEpisodeFromResource(
        sessionId: Long,
        subjectId: String,
        seasons: List<BffSeasonInfo>
    ): EpisodeSelection? {
        return try {
            val response = repository.getSubjectResources(subjectId, scene = "1", page = 1)
            // The subject or session may have changed while the request was pending; a stale
            // answer is dropped so it cannot pick an episode for another screen.
            if (!isActiveSession(sessionId, subjectId)) {
                logStaleResponse("resource 默认选集", sessionId, subjectId)
                return null
            }
            val firstResource = response.data?.items?.firstOrNull() ?: return null
            // Zero or negative se/ep count as missing, the same as null.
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
            // The episode is only accepted if its season exists in the season list and
            // normalizeEpisode accepts it; otherwise null lets the caller fall back.
            val seasonInfo = seasons.firstOrNull { it.se == season }
            val normalizedEpisode = seasonInfo?.let { normalizeEpisode(it, episode, "resource") }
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

    fun episodeRangeOf(seasonInfo: BffSeasonInfo?): SeasonEpisodeRange? {
        if (seasonInfo == null) return null
        val all = (seasonInfo.allEp ?: emptyList()).filter { it > 0 }
        // epFrom takes the first positive entry as it stands, so allEp is assumed to be in
        // ascending order; an empty or all-zero list starts the range at 1.
        val minFromAll = all.firstOrNull() ?: 1
        val maxFromAll = all.lastOrNull()
        val epFrom = minFromAll
        // epTo prefers maxEp when positive, else the last positive entry of allEp, else 0.
        // Example: maxEp=0, allEp=[0,3,5,8] gives epTo=8 and epFrom=3; maxEp=0 with an empty allEp
        // gives epTo=0, so the method returns null.
        val epTo = seasonInfo.maxEp.takeIf { it > 0 } ?: maxFromAll ?: 0
        // A range with no positive end, or one whose start lies past its end, is reported as null
        // rather than as an empty range.
        if (epTo <= 0 || epFrom > epTo) return null
        return SeasonEpisodeRange(epFrom, epTo)
    }

    /**
     * browsingSeason moves only when syncBrowsingSeason is set, so the season being browsed can
     * differ from the one playing.
     */
    fun applySelection(
        season: Int,
        episode: Int,
        syncBrowsingSeason: Boolean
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
        // The cache is rebuilt from scratch, so seasons missing from the new list lose their
        // paging state.
        seasonCache.clear()
        seasons.forEach { seasonInfo ->
            val canLoadEpisodes = !seasonInfo.allEp.isNullOrEmpty() || seasonInfo.maxEp > 0
            // Seasons that already carry allEp or a positive maxEp are marked initialized, with no
            // next page and no more to load; only the rest keep isHasMore true, which is what
            // isEnabled reports.
            seasonCache[seasonInfo.se] = SeasonEpisodePageCache(
                nextPage = if (canLoadEpisodes) null else "1",
                isHasMore = !canLoadEpisodes,
                isLoading = false,
                isInitialized = canLoadEpisodes
            )
        }
    }

    fun resolveStreamFormat(stream: BffStreamInfo): StreamFormat {
        val normalizedFormat = stream.format?.uppercase()
        // An explicit format, matched without regard to case, wins over streamType; unknown
        // formats and types end up as MP4.
        return when (normalizedFormat) {
            "HLS" -> StreamFormat.HLS
            "DASH" -> StreamFormat.DASH
            else -> when (stream.streamType) {
                // streamType 1 and 2 map to DASH, 3 and 4 to HLS.
                1, 2 -> StreamFormat.DASH
                3, 4 -> StreamFormat.HLS
                else -> StreamFormat.MP4
            }
        }
    }

    fun hasAvailableResolution(): Boolean {
        return resolutionManager.hasAvailableResolution(getPlayableResources())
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
        // With no seasons nothing can be validated, so no selection is made at all, not even the
        // fallback episode.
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

        // The audio switch context is tried first so that switching the dub keeps the same season,
        // episode and seek position.
        if (audioSwitchContext != null) {
            val audioTargetSeason = audioSwitchContext.targetSeason
            val audioTargetEpisode = audioSwitchContext.targetEpisode
            if (audioTargetSeason != null && audioTargetEpisode != null) {
                val targetSeasonInfo = seasons.firstOrNull { it.se == audioTargetSeason }
                val normalizedAudioEpisode = targetSeasonInfo?.let {
                    normalizeEpisode(it, audioTargetEpisode, source = "audio_switch")
                }
                // If the audio target is stale it is reported and resolution goes on to history
                // instead of failing.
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

        val restoredSeason = historySnapshot.restoredSeason
        val restoredEpisode = historySnapshot.restoredEpisode
        // History is only used when both season and episode are present; a partial snapshot skips
        // straight to the resource default.
        if (restoredSeason != null && restoredEpisode != null) {
            val restoredSeasonInfo = seasons.firstOrNull { it.se == restoredSeason }
            val normalizedEpisode = restoredSeasonInfo?.let {
                normalizeEpisode(it, restoredEpisode, source = "history")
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

        // The resource endpoint is consulted only after both restore sources fail, and
        // selectFallbackEpisode runs when it returns null, whether that came from a stale session,
        // a missing field or an error.
        return resolveDefaultEpisodeFromResource(sessionId, subjectId, seasons)
            ?: selectFallbackEpisode(seasons)
    }

    fun restoreSubtitleSelection(
        historySnapshot: HistoryRestoreSnapshot,
        audioSwitchContext: AudioSwitchRestoreContext?
    ) {
        // A non-blank value from the audio switch context wins; otherwise the history value is
        // used as it is, even if it is blank or null.
        subtitleSelectIdHint = audioSwitchContext?.subtitleSelectId
            ?.takeIf { it.isNotBlank() }
            ?: historySnapshot.subtitleSelectId
        // currentResolution is filled with the subtitle language code, not a resolution.
        currentResolution = audioSwitchContext?.subtitleLanguageCode
            ?.takeIf { it.isNotBlank() }
            ?: historySnapshot.subtitleLanguageCode
        AppLogger.i(
            "DetailPlayerVM",
            "字幕恢复提示已更新: subtitleSelectId=$subtitleSelectIdHint, subtitleLanguageCode=$currentResolution"
        )
    }

    fun isPositionReached(positionMs: Long): Boolean {
        val constraint = updatePlaybackProgress(positionMs)
        // Only an enabled constraint can report the limit as reached; the check is inclusive, so a
        // position equal to limitMs counts.
        return constraint.isEnabled && positionMs >= constraint.limitMs
    }
}
