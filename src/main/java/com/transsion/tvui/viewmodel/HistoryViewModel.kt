/*
 * Turns the repository's stored watch history into filtered display rows and forwards delete and
 * clear requests to the repository. At construction it collects the repository flow, caches each
 * list and republishes state with the current filter. setFilter rebuilds from that cache without a
 * new query. Deletes and clears change only the repository, so the screen updates when the
 * observed flow emits again.
 */
package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.db.HistoryEntity
import logging.AppLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class HistoryViewModel : ViewModel() {
    /**
     * Holds the last list from the repository flow. It stays empty until the first emission, so a
     * filter change or delete before then sees nothing.
     */
    private var entities: List<HistoryEntity> = emptyList()

    private val _state = MutableStateFlow(HistoryUiState())
    val state: StateFlow<HistoryUiState> = _state.asStateFlow()

    init {
        observeHistoryData()
    }

    companion object

    /**
     * Example: 30000 ms of 120000 gives 25. A zero or negative value on either side gives 0, and
     * progress past the duration is clamped to 100.
     */
    fun calculateProgressPercent(progressMs: Long, totalDurationMs: Long): Int {
        if (progressMs <= 0L || totalDurationMs <= 0L) {
            return 0
        }
        val percent = (progressMs.toDouble() / totalDurationMs.toDouble() * 100.0).toInt()
        return percent.coerceIn(0, 100)
    }

    fun setFilter(filter: HistoryFilter) {
        // When the filter is unchanged, there is no rebuild and no new state is emitted.
        if (_state.value.selectedFilter == filter) {
            return
        }
        publishItems(selectedFilter = filter, entities = entities)
    }

    fun clearAllHistory() {
        // Errors are only logged. The row list changes when the observed flow emits, not here.
        viewModelScope.launch {
            runCatching {
                TvServiceLocator.historyRepository().clearAll()
            }.onSuccess {
                AppLogger.info("HistoryViewModel", "clearAllHistory success")
            }.onFailure { error ->
                AppLogger.error("HistoryViewModel", "clearAllHistory failed: ${error.message}")
            }
        }
    }

    /**
     * 删除指定历史记录项
     * @param item 历史记录项（需要从 UI 状态中找到）
     */
    fun deleteHistoryItem(item: HistoryItem) {
        viewModelScope.launch {
            runCatching {
                // 从原始实体数据中查找匹配的项
                val targetEntity = entities.find { entity ->
                    val key = buildKey(entity) +
                        "_" + entity.se.toString() +
                        "_" + entity.ep.toString()
                    key == item.key
                }
                // If nothing matches, for example because the list changed under the UI, it logs a
                // warning and deletes nothing.
                if (targetEntity == null) {
                    AppLogger.warn("HistoryViewModel", "deleteHistoryItem: entity not found for id=${item.key}")
                    return@runCatching
                }
                TvServiceLocator.historyRepository().delete(targetEntity)
                AppLogger.info("HistoryViewModel", "deleteHistoryItem success: ${item.key}")
            }.onFailure { error ->
                AppLogger.error("HistoryViewModel", "deleteHistoryItem failed: ${error.message}")
            }
        }
    }

    /**
     * distinctBy keeps the first entity per subject key in repository order, so a subject with
     * several episodes yields one row.
     */
    fun buildItems(entities: List<HistoryEntity>, selectedFilter: HistoryFilter): List<HistoryItem> {
        return entities
            .asSequence()
            .filter { matchesFilter(it, selectedFilter) }
            .distinctBy { buildKey(it) }
            .map(::toItem)
            .toList()
    }

    fun observeHistoryData() {
        viewModelScope.launch {
            TvServiceLocator.historyRepository().observeAll().collectLatest { entityList ->
                entities = entityList
                // Takes the filter from the current state, so a repository update keeps the user's
                // selection.
                publishItems(selectedFilter = _state.value.selectedFilter, entities = entityList)
            }
        }
    }

    fun publishItems(selectedFilter: HistoryFilter, entities: List<HistoryEntity>) {
        val rows = buildItems(entities = entities, selectedFilter = selectedFilter)
        // hasData reflects the filtered rows, so a filter with no matches gives false even when
        // history exists.
        _state.value = HistoryUiState(
            selectedFilter = selectedFilter,
            rows = rows,
            hasData = rows.isNotEmpty()
        )
    }

    private fun matchesFilter(entity: HistoryEntity, selectedFilter: HistoryFilter): Boolean {
        // Entities whose title, cover and thumbnail are all blank or null are never listed.
        if (entity.title.orEmpty().isBlank() &&
            entity.coverUrl.orEmpty().isBlank() &&
            entity.thumbnail.orEmpty().isBlank()) {
            return false
        }
        // A subject type of 0 matches every entity
        if (selectedFilter.subjectType != 0 &&
            entity.subjectType != selectedFilter.subjectType) {
            return false
        }
        return true
    }

    private fun buildKey(entity: HistoryEntity): String {
        // Falls back to id_se_ep when subjectId is blank, so entries without a subject stay
        // separate by episode.
        return entity.subjectId.orEmpty().ifBlank {
            listOf(entity.id, entity.se.toString(), entity.ep.toString()).joinToString("_")
        }
    }

    private fun toItem(entity: HistoryEntity): HistoryItem {
        // This must match buildKey and the key rebuilt in deleteHistoryItem, or delete lookups
        // fail.
        val subjectKey = entity.subjectId.orEmpty().ifBlank {
            listOf(entity.id, entity.se.toString(), entity.ep.toString()).joinToString("_")
        }
        val subjectType = normalizeSubjectType(entity.subjectType)
        val key = listOf(subjectKey, entity.se.toString(), entity.ep.toString()).joinToString("_")
        return HistoryItem(
            key = key,
            subjectKey = subjectKey,
            subjectType = subjectType,
            title = entity.title.orEmpty().ifBlank { "Unknown Title" },
            coverUrl = entity.coverUrl.orEmpty(),
            thumbnail = entity.thumbnail.orEmpty(),
            progressPercent = calculateProgressPercent(
                progressMs = entity.progress,
                totalDurationMs = entity.totalDuration
            )
        )
    }

    private fun normalizeSubjectType(subjectType: Int): Int {
        return subjectType
    }
}
