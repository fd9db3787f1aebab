/*
 * Holds one history section as six lists, one per card field, plus a hasData flag, with a factory
 * for the state that has nothing to show.
 */
package com.transsion.tvui.viewmodel

/**
 * 播放历史卡片列表。
 */
data class HistorySectionState(
    val subjectIds: List<String>,
    val cards: List<String>,
    val coverUrls: List<String>,
    val thumbUrls: List<String>,
    val watchPercents: List<Int>,
    val subjectTypes: List<Int>,
    val hasData: Boolean
) {
    /**
     * empty() returns all six lists empty and hasData false, so callers need not build each list
     * by hand.
     */
    companion object {
        /**
         * @return 空列表
         */
        fun empty(): HistorySectionState = HistorySectionState(
            subjectIds = emptyList(),
            cards = emptyList(),
            coverUrls = emptyList(),
            thumbUrls = emptyList(),
            watchPercents = emptyList(),
            subjectTypes = emptyList(),
            hasData = false
        )
    }
}
