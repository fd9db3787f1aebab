package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import com.transsion.tvplayer.StreamInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import logging.AppLogger
import repository.ResourceRepository
import repository.SeasonRepository
import repository.SubjectRepository

class DetailPlayerViewModel(
    private val repository: ResourceRepository,
    private val subjectRepository: SubjectRepository,
    private val seasonRepository: SeasonRepository
) : ViewModel() {

    private var currentStream: StreamInfo? = null
    private var loadJob: Job? = null

    private val seasonEpisodePageCache = mutableMapOf<Int, SeasonEpisodePageCache>()

    // In-flight episode page loads per season; concurrent callers await the same result.
    private val pagePendingEpisodeLoads = mutableMapOf<Int, CompletableDeferred<List<Int>?>>()

    data class SeasonEpisodeRange(
        val epFrom: Int,
        val epTo: Int
    )

    suspend fun loadNextEpisodePageForSeason(
        sessionId: Long,
        subjectId: String,
        season: Int,
        reason: String,
        useSeasonFixedRangeMode: Boolean
    ): List<Int>? {
        val cache = seasonEpisodePageCache.getOrPut(season) { SeasonEpisodePageCache() }
        // A load already in flight for this season is awaited rather than duplicated; callers get
        // its result, null if that load went stale, or its cancellation.
        pagePendingEpisodeLoads[season]?.let { return it.await() }
        if (cache.isInitialized && !cache.isHasMore) return getEpisodeNumbers(season)

        // A null nextPage means no page is left to request, so only the cached episode numbers are
        // returned.
        val currentPage = cache.nextPage ?: return getEpisodeNumbers(season)
        val deferred = CompletableDeferred<List<Int>?>()
        // Registered before the first suspension so callers arriving during the fetch join this
        // deferred instead of starting their own load.
        pagePendingEpisodeLoads[season] = deferred
        cache.isLoading = true
        return try {
            val seasonInfo = findSeasonInfo(season)
            val range = if (useSeasonFixedRangeMode) episodeRangeOf(seasonInfo) else null
            if (useSeasonFixedRangeMode && range == null) {
                AppLogger.logger.warn(
                    "DetailPlayerVM",
                    "季按钮模式缺少有效范围参数，降级为 Page 模式: season=$season, reason=$reason"
                )
            }
            // Mode 2 sends the season's epFrom/epTo range; without a valid range the request falls
            // back to mode 0 paging.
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
            if (!isActiveSession(sessionId, subjectId)) {
                logStaleResponse("按季加载剧集页", sessionId, subjectId)
                deferred.complete(null)
                null
            } else {
                val episodeList = response.data?.items.orEmpty()
                // Merged as a set so episodes already loaded are kept and duplicates across pages
                // collapse.
                val mergedEpisodes = buildSet {
                    addAll(getEpisodeNumbers(season))
                    episodeList.forEach { resource ->
                        resolveResourceEpisode(season, seasonInfo, resource)?.let(::add)
                    }
                }
                val pager = response.data?.pager
                val hasMore = pager?.hasMore == true
                cache.isInitialized = true
                cache.isHasMore = hasMore
                cache.nextPage = if (hasMore) {
                    // Prefers the server's nextPage; if blank, uses pager.page + 1, then
                    // currentPage + 1, then 2. Example: page "3" with no nextPage gives "4".
                    pager?.nextPage?.ifBlank { null } ?: ((pager?.page?.toIntOrNull() ?: currentPage.toIntOrNull() ?: 1) + 1).toString()
                } else {
                    null
                }
                val finalEpisodes = mergedEpisodes.toList().sorted()
                // Checked again because the session may have changed while the response was
                // processed; the cache is still advanced either way.
                if (!isActiveSession(sessionId, subjectId)) {
                    logStaleResponse("剧集页响应", sessionId, subjectId)
                } else {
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
            // Waiting callers see the cancellation too, and it is rethrown so structured
            // cancellation keeps working.
            deferred.completeExceptionally(ce)
            throw ce
        } catch (e: Exception) {
            AppLogger.logger.error(
                "DetailPlayerVM",
                "加载剧集页失败: reason=$reason, season=$season, page=$currentPage, error=${e.message}"
            )
            val fallback = getEpisodeNumbers(season)
            // On failure callers get the episodes already known rather than an error, and the
            // cache page is not advanced.
            deferred.complete(fallback)
            fallback
        } finally {
            cache.isLoading = false
            // Always cleared, so the next call for this season can start a fresh load.
            pagePendingEpisodeLoads.remove(season)
        }
    }

}
