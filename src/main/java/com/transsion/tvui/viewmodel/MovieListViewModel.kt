/*
 * Drives a paged card list on TvPagingViewModel. load turns the list id into a channel id with
 * fetchFilterItems and loads page 1 itself; the base class fetches later pages through fetchPage
 * and writes them back through updateState. The other overrides are the hooks the base class
 * reads: the current cards, the page size, the placeholders and the load-more flag. channelId is
 * shared by the first load and every later page, so fetchPage relies on load having succeeded
 * first.
 */
package com.transsion.tvui.viewmodel

import androidx.lifecycle.viewModelScope
import com.transsion.baseui.paging.PageResult
import com.transsion.baseui.paging.TvPagingViewModel
import com.transsion.tvdata.TvServiceLocator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * A titled movie list: the titles of one content tab's channel (the list id is the tab id,
 * "movie" when none is given), page by page.
 */
class MovieListViewModel : TvPagingViewModel<ContentCardUiModel>() {
    private val _uiState = MutableStateFlow(MovieListUiState())
    val uiState: StateFlow<MovieListUiState> = _uiState
    /**
     * Stays 0 until fetchFilterItems answers with data.
     */
    private var channelId = 0

    /** Loads the first page once; later calls (e.g. a recreated view) keep what is loaded. */
    fun load(title: String, listId: String) {
        // A second call, even with another title or list id, does nothing while loading or once
        // cards exist. After an error the cards are empty and isLoading is false, so calling again
        // retries.
        if (_uiState.value.isLoading || _uiState.value.cards.isNotEmpty()) return
        reset()
        _uiState.value = MovieListUiState(title = title, isLoading = true)
        viewModelScope.launch {
            val first = runCatching {
                val filters = TvServiceLocator.current.fetchFilterItems(listId.ifBlank { "movie" })
                // A response without data ends the load as an error, with the backend message or
                // "no such list" as errorMessage.
                channelId = filters.data?.channelId ?: throw IllegalStateException(filters.message ?: "no such list")
                fetchPage(1)
            }.getOrElse {
                // Failures of both requests land here; the title is kept and cards stay empty.
                _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = it.message.orEmpty())
                return@launch
            }
            // The base class's paging flag and uiState.hasMore get the same value from page 1.
            setHasMore(first.hasMore)
            _uiState.value = _uiState.value.copy(cards = first.items, isLoading = false, hasMore = first.hasMore)
        }
    }

    override suspend fun fetchPage(page: Int): PageResult<ContentCardUiModel> {
        val resp = TvServiceLocator.current.fetchFilterList(channelId, null, null, null, null, null, page, PAGE_SIZE)
        val data = resp.data ?: throw IllegalStateException(resp.message ?: "no data")
        // hasMore is true only when the pager says so, so a missing pager ends paging. Cards go
        // through ContentCardMapper, so a page can hold fewer than PAGE_SIZE cards.
        return PageResult(ContentCardMapper.toCards(data.items.orEmpty()), data.pager?.hasMore == true)
    }

    override fun isPlaceholder(item: ContentCardUiModel) = item.isPlaceholder
    /**
     * Placeholder ids carry page and index, e.g. page 2, index 5 gives "__ph_2_5", so placeholders
     * stay distinct from each other.
     */
    override fun createPlaceholder(page: Int, index: Int) =
        ContentCardUiModel("__ph_${page}_$index", "", "", "", 0, isPlaceholder = true)
    override fun currentItems() = _uiState.value.cards
    override fun pageSize() = PAGE_SIZE
    override fun isLoadingMore() = _uiState.value.isLoadingMore
    override fun updateState(cards: List<ContentCardUiModel>, isLoadingMore: Boolean, hasMore: Boolean, loadMoreError: Boolean) {
        _uiState.value = _uiState.value.copy(cards = cards, isLoadingMore = isLoadingMore, hasMore = hasMore, loadMoreError = loadMoreError)
    }

    companion object {
        /**
         * Requested per page in fetchPage and reported by pageSize.
         */
        const val PAGE_SIZE = 24
    }
}
