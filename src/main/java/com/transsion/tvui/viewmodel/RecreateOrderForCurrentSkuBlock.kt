package com.transsion.tvui.viewmodel

import kotlinx.coroutines.delay

// Recreates the order for the currently selected SKU after an optional delay.
internal class RecreateOrderForCurrentSkuBlock(
    private val delayMillis: Long,
    private val viewModel: VipPayViewModel,
) {
    suspend fun run() {
        if (delayMillis > 0) {
            delay(delayMillis)
        }
        // The index is read after the delay, so a selection change made while waiting is the one
        // used.
        val index = viewModel.mutableUiState.value.selectedSkuIndex
        viewModel.createOrderForSkuAt(index)
    }
}
