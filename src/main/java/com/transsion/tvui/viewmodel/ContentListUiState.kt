/*
 * Holds the state of a filterable content list screen: five filter option lists, the loaded cards,
 * and separate flags for the first load and for paging in more cards.
 */
package com.transsion.tvui.viewmodel

/**
 * Every field has an empty or false default, so ContentListUiState() is an idle screen with no
 * options or cards.
 */
data class ContentListUiState(
        val categoryOptions: List<ContentFilterOptionUiModel> = emptyList(),
        val genreOptions: List<ContentFilterOptionUiModel> = emptyList(),
        val countryOptions: List<ContentFilterOptionUiModel> = emptyList(),
        val yearOptions: List<ContentFilterOptionUiModel> = emptyList(),
        val sortOptions: List<ContentFilterOptionUiModel> = emptyList(),
        val cards: List<ContentCardUiModel> = emptyList(),
        val isLoading: Boolean = false,
        val isLoadingMore: Boolean = false,
        val hasMore: Boolean = false,
        val loadMoreError: Boolean = false,
        val errorMessage: String = ""
)
