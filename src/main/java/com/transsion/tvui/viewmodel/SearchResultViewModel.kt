/*
 * Runs a paged keyword search for one subject type and publishes the results as a
 * SearchResultUiState flow. init subscribes to the search word and subject type of a shared
 * SearchViewModel2, and KeywordCollector turns each matching change into a fresh first-page load
 * or a cleared state. loadFirstPage and fetchPage both fetch through requestPage, which calls the
 * search API, maps items to PosterItem and forwards changed tabs to the shared model. The
 * overridden members let TvPagingViewModel read and write the same state. Each first-page load
 * takes a new requestToken, so late results from older loads are dropped.
 */
package com.transsion.tvui.viewmodel

import androidx.lifecycle.viewModelScope
import com.transsion.baseui.paging.PageResult
import com.transsion.baseui.paging.TvPagingViewModel
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffSearchResultTab
import com.transsion.tvui.adapter.PosterItem
import logging.AppLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class SearchResultViewModel : TvPagingViewModel<PosterItem>() {

    companion object {
    }

    /**
     * Pairs whose type differs from the subjectType given at construction are ignored. For
     * example, a collector for type 2 skips ("abc", 1). It writes the model's private fields
     * directly.
     */
    class KeywordCollector(
        private val subjectType: Int,
        private val model: SearchResultViewModel
    ) : FlowCollector<Pair<String, Int>> {

        override suspend fun emit(value: Pair<String, Int>) {
            handleKeyword(value)
        }

        private suspend fun handleKeyword(pair: Pair<String, Int>) {
            val keyword = pair.first
            val tabType = pair.second
            if (tabType != subjectType) {
                return
            }

            // An empty keyword resets the state to its defaults. The stored keyword is cleared and
            // any running search is cancelled, so the same word searches again when re-entered.
            if (keyword.isEmpty()) {
                model.searchJob?.cancel()
                model.keyword = ""
                model._uiState.value = SearchResultUiState()
                return
            }

            // A repeated keyword does nothing, for example when only the tab type changed and then
            // changed back. reset runs before loadFirstPage so paging starts again from a clean
            // state.
            if (keyword != model.keyword) {
                model.keyword = keyword
                model.reset()
                model.loadFirstPage()
            }
        }
    }

    private var subjectType: Int = 0
    /**
     * Guards init so that a second call does not start a second collector.
     */
    private var initialized = false
    private var sharedViewModel: SearchViewModel2? = null

    /**
     * Incremented by each first-page load. A result is applied only while its token still equals
     * this value.
     */
    private var requestToken = 0L
    private var searchJob: Job? = null
    private val pageSize = 24
    /**
     * Pages are numbered against this limit: page 3 may report more, but page 4 never does,
     * because the check is page < 4.
     */
    private val prefetchCount = 4

    private var tabs: List<SearchTab> = emptyList()
    private var keyword: String = ""

    override fun pageSize(): Int = pageSize
    fun getPrefetchCount(): Int = prefetchCount

    override fun isPlaceholder(item: PosterItem): Boolean = item.isPlaceholder()

    override fun createPlaceholder(page: Int, index: Int): PosterItem =
        PosterItem(
            key = "__ph_${page}_$index",
            subjectId = "",
            title = "",
            cover = "",
            thumbnail = "",
            subjectType = subjectType,
            opId = "",
            opTitle = "",
            corner = "",
            vip = false,
            placeholder = true
        )

    private val _uiState = MutableStateFlow(SearchResultUiState())
    val uiState: StateFlow<SearchResultUiState> = _uiState

    fun init(subjectType: Int, sharedVM: SearchViewModel2) {
        if (this.initialized) return
        this.subjectType = subjectType
        sharedViewModel = sharedVM
        initialized = true

        viewModelScope.launch {
            // combine emits only after both flows have emitted once, and then again on every
            // change to either flow.
            combine(sharedVM.searchWord, sharedVM.subjectType) { word, type -> word to type }
                .collect(KeywordCollector(subjectType, this@SearchResultViewModel))
        }
    }

    /**
     * Reruns the current search, for example as a retry. It does nothing while the keyword is
     * empty.
     */
    fun searchIfKeywordNotEmpty() {
        if (keyword.isNotEmpty()) {
            reset()
            loadFirstPage()
        }
    }

    private fun loadFirstPage() {
        // Captured so the callbacks can tell whether the keyword changed while the request was in
        // flight.
        val requestKeyword = keyword
        val token = ++requestToken
        // The page index is read before launching, so the request uses the page that was current when
        // the load started.
        val requestPageIndex = currentPage()
        // Only one first-page load runs at a time; starting a new load cancels the previous one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Cards are cleared before the request, so a failure leaves an empty list with
            // isNetworkError set.
            _uiState.value = _uiState.value.copy(
                cards = emptyList(),
                isLoading = true,
                loadMoreError = false,
                isNetworkError = false
            )

            runCatching { requestPage(requestKeyword, requestPageIndex) }
                .onSuccess { pageResult ->
                    // A newer request or keyword has replaced this one
                    if (token != requestToken || requestKeyword != keyword) {
                        return@onSuccess
                    }
                    val hasMore = pageResult.hasMore && currentPage() < getPrefetchCount()
                    setHasMore(hasMore)
                    _uiState.value = _uiState.value.copy(
                        cards = pageResult.items,
                        isLoading = false,
                        isLoadingMore = false,
                        hasMore = hasMore,
                        loadMoreError = false
                    )
                }
                .onFailure { throwable ->
                    if (token != requestToken || requestKeyword != keyword) {
                        return@onFailure
                    }
                    AppLogger.v(
                        "SearchResultViewModel",
                        "loadFirstPage error: keyword=$requestKeyword, ${throwable.message}"
                    )
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        loadMoreError = false,
                        isNetworkError = true
                    )
                }
        }
    }

    override suspend fun fetchPage(page: Int): PageResult<PosterItem> {
        // Uses the current keyword field, not a captured one.
        val result = requestPage(keyword, page)
        // 超过预取页数后不再翻页
        return result.copy(hasMore = result.hasMore && page < getPrefetchCount())
    }

    private suspend fun requestPage(keyword: String, page: Int): PageResult<PosterItem> {
        val resp = TvServiceLocator.searchApi.search(keyword, page.toString(), pageSize, subjectType)
        // Missing data throws before the success flag is checked. loadFirstPage catches this
        // through runCatching.
        val data = resp.data ?: throw RuntimeException("no data")
        if (resp.isSuccess()) {
            // Any successful page can refresh the tabs, not only the first one.
            updateTabs(data.tabs)
            // Items that toSearchCard maps to null are dropped. The page and index are passed on
            // for each card.
            val cards = data.items.orEmpty().mapIndexedNotNull { index, item ->
                item.toSearchCard(page, index)
            }
            // An empty page ends paging even if the pager says there is more.
            val hasMore = data.pager?.hasMore == true && cards.isNotEmpty()
            return PageResult(cards, hasMore)
        }
        throw RuntimeException(resp.message ?: "api failed")
    }

    override fun currentItems(): List<PosterItem> = _uiState.value.cards
    override fun isLoadingMore(): Boolean = _uiState.value.isLoadingMore

    override fun updateState(
        cards: List<PosterItem>,
        isLoadingMore: Boolean,
        hasMore: Boolean,
        loadMoreError: Boolean
    ) {
        _uiState.value = _uiState.value.copy(
            cards = cards,
            isLoadingMore = isLoadingMore,
            hasMore = hasMore,
            loadMoreError = loadMoreError
        )
    }

    /**
     * Names are trimmed and blank ones dropped. Tabs are sent only when the list is non-empty and
     * differs from the last list sent, so an empty response never clears earlier tabs and
     * identical pages do not resend them.
     */
    fun updateTabs(tabs: List<BffSearchResultTab>?) {
        val nextTabs = tabs.orEmpty().map { tab ->
            SearchTab(
                subjectType = tab.subjectType,
                title = tab.name?.trim() ?: ""
            )
        }.filter { it.title.isNotEmpty() }

        if (nextTabs.isNotEmpty() && nextTabs != this.tabs) {
            this.tabs = nextTabs
            sharedViewModel?.sendTabs(nextTabs)
        }
    }
}
