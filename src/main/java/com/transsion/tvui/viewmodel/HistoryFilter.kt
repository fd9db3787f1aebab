/*
 * Maps each history filter to the integer subjectType it selects.
 */
package com.transsion.tvui.viewmodel

enum class HistoryFilter(
    val subjectType: Int
) {
    ALL(0),
    MOVIE(1),
    TV_SHOW(2),
    SHORT_TV(7),
    KIDS(5)
}
