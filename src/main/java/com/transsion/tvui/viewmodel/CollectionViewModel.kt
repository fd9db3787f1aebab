/*
 * Turns the repository's live stream of collection records into screen state for a TV collection
 * list. On creation it subscribes to the stream, caches each snapshot and publishes a filtered,
 * de-duplicated item list through a StateFlow. Filter changes rebuild the list from the cached
 * snapshot. Clear and delete calls only go to the repository and log the result, so the list
 * changes only when the stream emits again.
 */
package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.db.CollectionEntity
import logging.AppLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class CollectionViewModel : ViewModel() {

    private val mutableState = MutableStateFlow(CollectionUiState())
    val state: StateFlow<CollectionUiState> = mutableState.asStateFlow()

    /**
     * Holds the last snapshot from observeAll. It stays empty until the first emission, so calling
     * setFilter before then publishes no items and hasData false.
     */
    private var entities: List<CollectionEntity> = emptyList()

    init {
        observeCollectionData()
    }

    private fun observeCollectionData() {
        viewModelScope.launch {
            // When a newer emission arrives, collectLatest cancels work on the older one. Each
            // emission replaces the cache and is rebuilt with whatever filter is selected at that
            // moment.
            TvServiceLocator.collectionRepository.observeAll().collectLatest { records ->
                entities = records
                publishState(mutableState.value.selectedFilter, records)
            }
        }
    }

    fun setFilter(filter: CollectionFilter) {
        // Choosing the filter that is already selected does nothing, so the list is not rebuilt.
        if (mutableState.value.selectedFilter == filter) return
        publishState(filter, entities)
    }

    fun clearAllCollection() {
        viewModelScope.launch {
            runCatching {
                TvServiceLocator.collectionRepository.clearAll()
            }.onSuccess {
                AppLogger.logInfo("CollectionViewModel", "clearAllCollection success", writeToFile = false)
            }.onFailure {
                AppLogger.logError("CollectionViewModel", "clearAllCollection failed: ${it.message}", false)
            }
        }
    }

    fun deleteCollectionItem(item: CollectionItem) {
        viewModelScope.launch {
            runCatching {
                // The lookup rebuilds the id that toItem produces, e.g. "42_1_3". It searches the
                // last cached snapshot, so a record removed since then is reported as not found.
                val targetEntity = entities.firstOrNull { entity ->
                    "${buildEntityKey(entity)}_${entity.se}_${entity.ep}" == item.id
                }
                if (targetEntity == null) {
                    AppLogger.logWarning(
                        "CollectionViewModel",
                        "deleteCollectionItem: entity not found for id=${item.id}",
                        false
                    )
                    // Returning from the lambda ends it normally, so a missing entity only logs
                    // the warning and never reaches onFailure.
                    return@runCatching
                }
                TvServiceLocator.collectionRepository.delete(targetEntity)
                AppLogger.logInfo("CollectionViewModel", "deleteCollectionItem success: ${item.id}", writeToFile = false)
            }.onFailure {
                AppLogger.logError("CollectionViewModel", "deleteCollectionItem failed: ${it.message}", false)
            }
        }
    }

    private fun publishState(filter: CollectionFilter, entities: List<CollectionEntity>) {
        val items = buildItems(entities = entities, filter = filter)
        // Replaces the whole state object each time. hasData is true only when at least one item
        // passes filtering.
        mutableState.value = CollectionUiState(
            selectedFilter = filter,
            items = items,
            hasData = items.isNotEmpty()
        )
    }

    private fun buildItems(entities: List<CollectionEntity>, filter: CollectionFilter): List<CollectionItem> {
        return entities
            .asSequence()
            .filter { entity -> matchesFilter(filter = filter, entity = entity) }
            .distinctBy { entity -> buildEntityKey(entity) }
            .map(::toItem)
            .toList()
    }

    private fun toItem(entity: CollectionEntity): CollectionItem {
        val id = buildEntityKey(entity)
        return CollectionItem(
            id = "${id}_${entity.se}_${entity.ep}",
            subjectKey = id,
            type = mapSubjectType(entity.subjectType),
            title = entity.title.orEmpty().ifBlank { "Unknown Title" },
            bgUrl = entity.coverUrl.orEmpty(),
            posterUrl = entity.thumbnail.orEmpty()
        )
    }

    private fun mapSubjectType(subjectType: Int): Int {
        // Every value maps to itself: 1 returns 1, and any other value passes through unchanged.
        return when (subjectType) {
            1 -> 1
            else -> subjectType
        }
    }

    private fun matchesFilter(filter: CollectionFilter, entity: CollectionEntity): Boolean {
        // An entity with no non-blank title, cover or thumbnail is hidden under every filter,
        // including the match-all filter 0.
        val hasValidDisplayData = entity.title.isNullOrBlank().not() ||
            entity.coverUrl.isNullOrBlank().not() ||
            entity.thumbnail.isNullOrBlank().not()
        if (hasValidDisplayData.not()) return false

        // A filter subject type of 0 matches every entity
        val typeMatched = when (filter.subjectType) {
            0 -> true
            else -> entity.subjectType == filter.subjectType
        }
        return typeMatched
    }

    // Uses the subject id, or subjectId_se_ep when the subject id is blank
    private fun buildEntityKey(entity: CollectionEntity): String {
        return entity.subjectId.takeIf { it.isNotBlank() }
            ?: buildString {
                append(entity.subjectId)
                append('_')
                append(entity.se)
                append('_')
                append(entity.ep)
            }
    }
}
