package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.SearchUiState

import kotlinx.coroutines.flow.FlowCollector

class UiStateCollector(
    private val fragment: SearchFragment
) : FlowCollector<SearchUiState> {
    /**
     * Each emitted state is rendered only if the host activity is still usable.
     */
    override suspend fun emit(value: SearchUiState) {
        handleUiState(value)
    }

    // Ignores state updates once the host activity is gone or finishing.
    private fun handleUiState(value: SearchUiState) {
        val activity = fragment.getAliveActivity() ?: return
        // An activity that exists but is finishing is treated the same as a missing one.
        if (activity.isFinishing) return
        fragment.renderUiState(value)
    }
}
