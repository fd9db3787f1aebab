/*
 * Immutable snapshot of the search screen's state; every field has a default, so SearchUiState()
 * gives the blank starting state.
 */
package com.transsion.tvui.viewmodel

data class SearchUiState(
    val hotWords: List<String> = emptyList(),
    val tabs: List<SearchTab> = emptyList(),
    val selectedTabSubjectType: Int = 0,
    val tabContentItems: List<Any> = emptyList(),
    val keyword: String = "",
    val activeSuggestWord: String = "",
    val isSearching: Boolean = false,
    val isInitialLoading: Boolean = false,
    val isSearchNetworkError: Boolean = false
)
