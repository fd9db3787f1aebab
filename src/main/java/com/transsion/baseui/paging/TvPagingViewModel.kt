/*
 * loadMore shows placeholders, fetches the next page in viewModelScope and reports the outcome
 * through updateState; the subclass owns the list and loading flag, this class only the page
 * number, the more flag and the job.
 */
package com.transsion.baseui.paging

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** One page of a paged list: its items and whether a further page exists. */
data class PageResult<T>(val items: List<T>, val hasMore: Boolean)

/**
 * Endless paging for a TV grid. The subclass loads page 1 itself (after [reset]); [loadMore] then
 * reserves the next page's cells with placeholders, so the grid shows where cards will land, and
 * swaps them for the loaded items, or drops them and flags the error when the page fails.
 */
abstract class TvPagingViewModel<T> : ViewModel() {
    private var page = 1
    /**
     * False after reset until the subclass calls setHasMore, so loadMore does nothing until then.
     */
    private var more = false
    private var loadJob: Job? = null

    abstract fun isPlaceholder(item: T): Boolean
    abstract fun createPlaceholder(page: Int, index: Int): T
    abstract fun updateState(cards: List<T>, isLoadingMore: Boolean, hasMore: Boolean, loadMoreError: Boolean)
    abstract fun currentItems(): List<T>
    abstract fun pageSize(): Int
    abstract fun isLoadingMore(): Boolean
    abstract suspend fun fetchPage(page: Int): PageResult<T>

    /** The last page loaded (pages count from 1). */
    fun currentPage(): Int = page
    fun hasMore(): Boolean = more
    fun setHasMore(hasMore: Boolean) { more = hasMore }

    /** Back to page 1 with nothing more to load; a page still loading is dropped. */
    fun reset() {
        loadJob?.cancel()
        page = 1
        more = false
    }

    fun loadMore() {
        // Overlap is blocked only by the subclass's isLoadingMore, so it must reflect the loading
        // flag passed to updateState.
        if (!more || isLoadingMore()) return
        val next = page + 1
        // Placeholders are stripped first, so a retry after a failure does not stack a second set;
        // e.g. 20 items and page size 10 show 30 cells.
        val loaded = currentItems().filterNot(::isPlaceholder)
        updateState(loaded + List(pageSize()) { createPlaceholder(next, it) }, true, true, false)
        loadJob = viewModelScope.launch {
            val result = try {
                fetchPage(next)
            } catch (e: CancellationException) {
                // Rethrown so a cancel from reset ends the job without flagging an error.
                throw e
            } catch (e: Exception) {
                // The page number and more stay, so the next loadMore asks for the same page
                // again.
                updateState(loaded, false, more, true)
                return@launch
            }
            page = next
            // An empty page ends the list even if the server claims more.
            more = result.hasMore && result.items.isNotEmpty()
            updateState(loaded + result.items, false, more, false)
        }
    }
}
