/*
 * Carries one filter choice: its id, display name and current selection.
 */
package com.transsion.tvui.viewmodel

data class ContentFilterOptionUiModel(
        val id: String,
        val name: String,
        val selected: Boolean
)
