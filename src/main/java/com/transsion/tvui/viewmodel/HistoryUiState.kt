package com.transsion.tvui.viewmodel

/**
 * 播放历史页 UI 状态。
 *
 * Defaults give an empty, unfiltered state until the first repository emission arrives.
 */
data class HistoryUiState(
    val selectedFilter: HistoryFilter = HistoryFilter.ALL,
    val rows: List<HistoryItem> = emptyList(),
    val hasData: Boolean = false
)
