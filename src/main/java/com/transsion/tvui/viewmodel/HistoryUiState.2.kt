package com.transsion.tvui.viewmodel

/**
 * 播放历史页 UI 状态。
 */
data class HistoryUiState(
    val selectedFilter: HistoryFilter = HistoryFilter.ALL,
    val cards: List<HistoryCard> = emptyList(),
    val hasData: Boolean = false
)
