/*
 * Keeps the search page's rank data and tabs in two @Volatile fields of a singleton, so a value
 * written from a coroutine is seen by the next read on any thread. Nothing is ever cleared; a
 * failed load keeps the rank data cached before.
 */
package com.transsion.tvui.viewmodel

import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffSearchRankData
import kotlinx.coroutines.CancellationException
import logging.AppLogger

/**
 * Keeps the search page's hot words (rank data) and last known tabs in memory for the life of the
 * process, so reopening the page shows them without waiting for the network.
 */
object SearchWarmMemoryCache {
    @Volatile
    private var rankData: BffSearchRankData? = null

    @Volatile
    private var tabs: List<SearchTab> = emptyList()

    fun cachedRankData(): BffSearchRankData? = rankData

    /** Loads the rank data from the backend and keeps it; null (nothing kept) when the request fails. */
    suspend fun loadRankData(): BffSearchRankData? {
        return try {
            val response = TvServiceLocator.searchRepository.fetchRank()
            // Only a successful response with data replaces the cache; otherwise null is returned
            // and the old value stays.
            response.data?.takeIf { response.isSuccess() }?.also { rankData = it }
        } catch (err: Exception) {
            // Cancellation is rethrown, so a cancelled caller stops rather than getting null.
            if (err is CancellationException) throw err
            AppLogger.v("SearchWarmMemoryCache", "loadRankData failed: ${err.message.orEmpty()}")
            null
        }
    }

    fun cachedTabs(): List<SearchTab> = tabs

    /**
     * The whole list is replaced, and cachedTabs returns this same instance.
     */
    fun saveTabs(tabs: List<SearchTab>) {
        this.tabs = tabs
    }
}
