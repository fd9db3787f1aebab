/*
 * Holds a sport section's title, its matches and a data flag, and empty() builds the blank no-data
 * variant.
 */
package com.transsion.tvui.viewmodel

data class SportSectionState(
    val title: String,
    val matches: List<SportMatch>,
    val hasData: Boolean
) {
    companion object {
        fun empty() = SportSectionState(title = "", matches = emptyList(), hasData = false)
    }
}
