package com.transsion.tvui.viewmodel

// 我的收藏页 UI 状态（筛选标签 + 列表 + 空态标记）。
data class CollectionUiState(
    val selectedFilter: CollectionFilter = CollectionFilter.ALL,
    val items: List<CollectionItem> = emptyList(),
    val hasData: Boolean = false,
)
