/*
 * Holds search result screen state; isLoading defaults to true, so a new state starts in the
 * loading view.
 */
package com.transsion.tvui.viewmodel

import com.transsion.tvui.adapter.PosterItem

data class SearchResultUiState(
    val cards: List<PosterItem> = emptyList(),
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val loadMoreError: Boolean = false,
    val isNetworkError: Boolean = false
)
