/*
 * Loads a tab's operating rows through the repository. Each good answer is written as JSON to the
 * cache under "operating_" plus the tab id. A failed request falls back to the last cached JSON,
 * and in every case the result is reported through onComplete.
 */
package com.transsion.tvdata.cache

import android.os.SystemClock
import com.google.gson.Gson
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffOperatingListData
import repository.AudioLanguageRepository

/**
 * Loads the operating rows of the home tab. A good answer is kept in the cache table; when the
 * backend fails, the last kept answer is shown instead and only with none kept does onError run.
 */
class HomeDataManager(private val repository: AudioLanguageRepository) {

    /**
     * Calls onData or onError, then onComplete(durationMs, httpSuccess, data or error message).
     */
    suspend fun load(
        onData: (BffOperatingListData) -> Unit,
        onError: (String?) -> Unit,
        onComplete: (Long, Boolean, Any?) -> Unit,
        tabId: String = HOME_TAB,
    ) {
        // Timing starts before the request, so durationMs covers the request and the cache work.
        val start = SystemClock.elapsedRealtime()
        val key = "operating_$tabId"
        val cache = TvServiceLocator.getCacheRepository()
        // runCatching turns a thrown request into a null response, so a failure also takes the
        // cache path.
        val result = runCatching { repository.getOperatingList(tabId) }
        val resp = result.getOrNull()
        // Data counts only when the response reports success; a success with null data is handled
        // as a failure.
        val data = resp?.data?.takeIf { resp.isSuccess() }
        // The thrown message takes precedence over the response message; both can be null.
        val message = result.exceptionOrNull()?.message ?: resp?.message
        if (data != null) {
            // The whole answer is stored as JSON, so tab "movie" uses the key "operating_movie".
            cache.put(key, gson.toJson(data))
            onData(data)
        } else {
            val cached = cache.get(key)?.let { gson.fromJson(it, BffOperatingListData::class.java) }
            // A cache hit still calls onData, but onComplete then reports httpSuccess as false.
            if (cached != null) onData(cached) else onError(message)
        }
        // The third argument is the new data, or otherwise the error message, which may be null;
        // it is never the cached data.
        onComplete(SystemClock.elapsedRealtime() - start, data != null, data ?: message)
    }

    companion object {
        const val HOME_TAB = "home"
        /**
         * One Gson instance shared for writing and reading the cache.
         */
        private val gson = Gson()
    }
}
