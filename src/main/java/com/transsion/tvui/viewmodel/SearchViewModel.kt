/*
 * Holds the search page state in one StateFlow and updates it from several sources: hot words and
 * tabs from SearchWarmMemoryCache, debounced keyword input with network suggestions, tab merges
 * and tab or suggestion selection. The private fields keyword, hotKeywords, lastWord and
 * requestToken are shared between these entry points. hotKeywords stays empty until
 * loadInitialData finishes, so an empty keyword before then falls back to no active word.
 * Suggestion results pass through requestSuggestForKeyword, which drops any response that is no
 * longer current.
 */
package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffSearchRankEveryoneSearch
import com.transsion.tvdata.bean.BffSearchSuggestItem
import logging.AppLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** 负责搜索页热搜数据、输入联想和结果状态协调。 */
class SearchViewModel : ViewModel() {

    /**
     * Every change replaces the whole value, usually by copying it, so collectors always see one
     * consistent snapshot.
     */
    private val mutableUiState = MutableStateFlow(SearchUiState())
    val uiStateFlow: StateFlow<SearchUiState> = mutableUiState.asStateFlow()

    private var suggestJob: Job? = null
    private var keywordJob: Job? = null
    /**
     * Raised once for each suggestion request; a response is applied only if the token it captured
     * still matches.
     */
    private var requestToken: Long = 0L

    private var keyword: String = ""
    private var hotKeywords: List<String> = emptyList()

    private var lastWord: String = ""
    private var loading = false
    private var loaded = false

    fun loadInitialData() {
        // Prevents a second load while one is running and any reload after a successful one.
        if (loading || loaded) return
        viewModelScope.launch {
            loading = true
            mutableUiState.value = mutableUiState.value.copy(isInitialLoading = true, isSearchNetworkError = false)
            var selectedSubjectType = mutableUiState.value.selectedTabSubjectType
            // Uses the cached rank data when present and otherwise loads it through the cache.
            val rankData = SearchWarmMemoryCache.cachedRankData() ?: SearchWarmMemoryCache.loadRankData()
            val tabs = normalizeTabs(SearchWarmMemoryCache.cachedTabs())

            hotKeywords = mapEveryoneSearch(rankData?.everyoneSearch)
            selectedSubjectType = resolveSelectedTab(tabs, selectedSubjectType)
            // The first hot word becomes the active word so results can show at once; with no hot
            // words it is "" and isSearching is false.
            val initialWord = hotKeywords.firstOrNull().orEmpty()
            val isSearching = initialWord.isNotEmpty()
            
            // Builds a fresh state instead of copying, so keyword is reset to "" and
            // tabContentItems is cleared.
            mutableUiState.value = SearchUiState(
                hotWords = hotKeywords,
                tabs = tabs,
                selectedTabSubjectType = selectedSubjectType,
                tabContentItems = emptyList(),
                keyword = "",
                activeSuggestWord = initialWord,
                isSearching = isSearching,
                isInitialLoading = false,
                isSearchNetworkError = false
            )
            
            loading = false
            loaded = true
        }
    }

    fun onKeywordChanged(rawKeyword: String) {
        val normalized = rawKeyword.trim()
        // Compares after trimming, so typing "cat " after "cat" does nothing.
        if (normalized == keyword) return
        keyword = normalized
        // Cancels the pending debounce and any in-flight request so an older keyword's suggestions
        // cannot arrive after the new keyword.
        keywordJob?.cancel()
        suggestJob?.cancel()
        lastWord = ""
        // Clearing the input brings back the hot word list and the first hot word.
        if (normalized.isEmpty()) {
            val defaultWord = hotKeywords.firstOrNull().orEmpty()
            mutableUiState.value = mutableUiState.value.copy(
                keyword = "",
                hotWords = hotKeywords,
                activeSuggestWord = defaultWord,
                isSearching = defaultWord.isNotEmpty(),
                isInitialLoading = false,
                isSearchNetworkError = false
            )
            return
        }
        // Shows a list holding only the typed keyword right away; buildSuggestWords with no items
        // returns just the keyword.
        mutableUiState.value = mutableUiState.value.copy(
            keyword = normalized,
            hotWords = buildSuggestWords(null, normalized),
            activeSuggestWord = normalized,
            isSearching = true,
            isInitialLoading = false,
            isSearchNetworkError = false
        )
        lastWord = normalized
        // Each keystroke restarts this delay, so typing "a" then "ab" within 260 ms sends a
        // request only for "ab".
        keywordJob = viewModelScope.launch {
            delay(KEYWORD_DEBOUNCE_MS)
            if (!isActive) return@launch
            requestSuggestForKeyword(normalized)
        }
    }

    fun updateTabs(tabs: List<SearchTab>) {
        val remoteTabs = normalizeTabs(tabs)
        // An empty or all-blank remote list is ignored, so the current tabs stay.
        if (remoteTabs.isEmpty()) return
        val currentState = mutableUiState.value
        val mergedTabs = mergeTabs(currentState.tabs, remoteTabs)
        // Skips the cache write and the state update when merging changes nothing.
        if (mergedTabs == currentState.tabs) return
        SearchWarmMemoryCache.saveTabs(mergedTabs)
        val selectedSubjectType = resolveSelectedTab(mergedTabs, currentState.selectedTabSubjectType)
        mutableUiState.value = currentState.copy(
            tabs = mergedTabs,
            selectedTabSubjectType = selectedSubjectType,
        )
    }

    fun onSuggestionClicked(word: String) {
        val target = word.trim()
        if (target.isEmpty()) return
        // Recorded before the early return, so lastWord changes even when the active word is
        // already the target.
        lastWord = target
        val currentState = mutableUiState.value
        if (currentState.activeSuggestWord == target) return
        mutableUiState.value = currentState.copy(
            activeSuggestWord = target,
            isSearching = true,
            isInitialLoading = false,
            isSearchNetworkError = false
        )
    }

    /**
     * Only stores the trimmed word in lastWord; the UI state is not changed.
     */
    fun updateLastWord(word: String) {
        val target = word.trim()
        if (target.isEmpty() || lastWord == target) return
        lastWord = target
        if (mutableUiState.value.activeSuggestWord == target) {
            // 无需切换状态
        }
    }

    private fun requestSuggestForKeyword(targetKeyword: String) {
        suggestJob?.cancel()
        requestToken += 1L
        val token = requestToken
        suggestJob = viewModelScope.launch {
            val suggestWords = fetchSuggestWords(targetKeyword)
            if (!isActive) return@launch
            // A newer request has replaced this one, so its result is stale.
            if (token != requestToken) return@launch
            val currentState = mutableUiState.value
            // The keyword was cleared or changed while the request ran.
            if (currentState.keyword != targetKeyword) return@launch
            mutableUiState.value = currentState.copy(hotWords = suggestWords)
        }
    }

    /**
     * Keeps the current tab if it still exists, otherwise picks the first tab, and returns 0 when
     * there are no tabs.
     */
    private fun resolveSelectedTab(tabs: List<SearchTab>, currentSelected: Int): Int {
        if (tabs.any { it.subjectType == currentSelected }) return currentSelected
        return tabs.firstOrNull()?.subjectType ?: 0
    }

    private suspend fun fetchSuggestWords(keyword: String): List<String> {
        return try {
            // A failed response or a thrown error both fall back to a list holding only the
            // keyword.
            val response = TvServiceLocator.searchRepository.fetchSuggest(keyword, SUGGEST_LIMIT)
            if (response.isSuccess()) {
                buildSuggestWords(response.data?.items, keyword)
            } else {
                buildSuggestWords(null, keyword)
            }
        } catch (err: Throwable) {
            // Rethrows cancellation so that cancelling the job still stops the coroutine instead
            // of being logged as a failure.
            if (err is CancellationException) throw err
            AppLogger.v(TAG, "getSuggest failed: ${err.message.orEmpty()}")
            buildSuggestWords(null, keyword)
        }
    }

    private fun mapEveryoneSearch(
        items: List<BffSearchRankEveryoneSearch>?,
    ): List<String> {
        // Trims titles and drops null or blank ones; a null list gives an empty list.
        return items
            ?.mapNotNull { item ->
                item.title?.trim()?.takeIf { it.isNotEmpty() }
            }
            ?.toList()
            ?: emptyList()
    }

    /**
     * Puts the keyword first, removes duplicates in order and keeps at most SUGGEST_LIMIT words;
     * keyword "tv" with items "tv", " tv show" and "" gives tv, tv show.
     */
    private fun buildSuggestWords(items: List<BffSearchSuggestItem>?, keyword: String): List<String> {
        val linkedSet = LinkedHashSet<String>()
        val trimmedKeyword = keyword.trim()
        if (trimmedKeyword.isNotEmpty()) {
            linkedSet.add(trimmedKeyword)
        }
        for (item in items.orEmpty()) {
            val word = item.word?.trim().orEmpty()
            if (word.isNotEmpty()) linkedSet.add(word)
        }
        return linkedSet.take(SUGGEST_LIMIT)
    }

    /**
     * Keeps the old order for types that are still present but uses their latest data, drops types
     * that have gone and appends new types; old 1,2,3 with latest 3,4,1 gives 1,3,4.
     */
    private fun mergeTabs(oldTabs: List<SearchTab>, latestTabs: List<SearchTab>): List<SearchTab> {
        if (oldTabs.isEmpty()) return latestTabs
        if (latestTabs.isEmpty()) return emptyList()
        val latestMap = LinkedHashMap<Int, SearchTab>()
        for (latestTab in latestTabs) {
            // If a subject type appears twice in the latest list, the first entry wins.
            latestMap.putIfAbsent(latestTab.subjectType, latestTab)
        }
        val result = ArrayList<SearchTab>(latestMap.size)
        for (oldTab in oldTabs) {
            val latestTab = latestMap.remove(oldTab.subjectType)
            if (latestTab != null) {
                result.add(latestTab)
            }
        }
        // 新出现的类型追加在后方
        if (latestMap.isNotEmpty()) {
            result.addAll(latestMap.values)
        }
        return result
    }

    fun refreshClearState() {
        val currentState = mutableUiState.value
        // A blank active word leaves nothing to search for, so the state is left unchanged.
        if (currentState.activeSuggestWord.trim().isEmpty()) return
        mutableUiState.value = currentState.copy(
            isSearching = true,
            isInitialLoading = false,
            isSearchNetworkError = false
        )
    }

    fun selectSubjectType(subjectType: Int) {
        val currentState = mutableUiState.value
        if (currentState.selectedTabSubjectType == subjectType) return
        // Ignores the current tab and any subject type not among the tabs.
        if (currentState.tabs.none { it.subjectType == subjectType }) return
        // A blank active word is replaced by the first hot word so that switching tabs still has a
        // search term.
        val activeWord = currentState.activeSuggestWord.trim().ifEmpty { hotKeywords.firstOrNull().orEmpty() }
        mutableUiState.value = currentState.copy(
            selectedTabSubjectType = subjectType,
            activeSuggestWord = activeWord,
            isSearching = activeWord.isNotEmpty(),
            isInitialLoading = false,
            isSearchNetworkError = false
        )
    }

    /**
     * Trims each title and removes tabs whose title becomes empty.
     */
    private fun normalizeTabs(tabs: List<SearchTab>): List<SearchTab> {
        return tabs
            .map { tab ->
                SearchTab(
                    subjectType = tab.subjectType,
                    title = tab.title.trim()
                )
            }
            .filter { it.title.isNotEmpty() }
    }

    private companion object {
        private const val TAG = "SearchViewModel"
        /**
         * Quiet period in milliseconds after the last keystroke before suggestions are requested.
         */
        private const val KEYWORD_DEBOUNCE_MS = 260L
        private const val SUGGEST_LIMIT = 10
    }
}
