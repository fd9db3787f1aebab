/*
 * Holds a titled movie list screen's state: cards plus flags for first load, paging, remaining
 * pages and errors.
 */
package com.transsion.tvui.viewmodel

data class MovieListUiState(
        val title: String = "",
        val cards: List<ContentCardUiModel> = emptyList(),
        val isLoading: Boolean = false,
        val isLoadingMore: Boolean = false,
        val hasMore: Boolean = false,
        val loadMoreError: Boolean = false,
        val errorMessage: String = ""
)
