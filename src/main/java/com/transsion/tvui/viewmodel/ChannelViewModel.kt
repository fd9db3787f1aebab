/*
 * Loads one channel tab's operating rows through homeDataManager and turns them into ChannelState.
 * Each loadChannelData call cancels the previous job, resets the state to loading, and tags its
 * callbacks with its own Job, so a late callback from a replaced load changes nothing. onComplete
 * results go to loadResult without that check.
 */
package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.tvdata.TvServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * The operating rows of one channel tab (TV shows, Movies, ...): loads them by tab id (the cached copy when the
 * backend fails) into [state], and reports each load's duration and outcome on [loadResult].
 */
class ChannelViewModel : ViewModel() {
    /**
     * Starts in the loading state, so a screen that collects before the first loadChannelData
     * shows loading, not empty content.
     */
    private val stateFlow = MutableStateFlow(ChannelState.empty().copy(isOperatingLoading = true))
    val state: StateFlow<ChannelState> = stateFlow.asStateFlow()

    /**
     * With this buffer tryEmit never fails: with no collector the result is dropped, and with a
     * slow collector only the newest pending result is kept.
     */
    private val loadResultFlow =
        MutableSharedFlow<ChannelLoadResult>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val loadResult: SharedFlow<ChannelLoadResult> = loadResultFlow.asSharedFlow()

    private var loadJob: Job? = null

    fun loadChannelData(tabId: String) {
        loadJob?.cancel()
        stateFlow.value = ChannelState.empty().copy(isOperatingLoading = true)
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            // This is the coroutine's own Job; the callbacks compare it with loadJob, so only the
            // latest call may write the state.
            val job = coroutineContext[Job]
            // Each state write is launched again in viewModelScope, which runs on the main
            // dispatcher, so the loadJob comparison and the write happen there whatever thread the
            // callback comes on.
            TvServiceLocator.homeDataManager.load(
                tabId = tabId,
                onData = { data ->
                    viewModelScope.launch { if (loadJob === job) stateFlow.value = ChannelState.fromOperating(data) }
                },
                onError = { message ->
                    AppLogger.warning("ChannelViewModel", "loadChannelData($tabId) failed: ${message.orEmpty()}")
                    viewModelScope.launch {
                        // An error replaces any rows this load already delivered with an empty
                        // error state.
                        if (loadJob === job) stateFlow.value = ChannelState.empty().copy(isOperatingError = true)
                    }
                },
                onComplete = { duration, success, _ -> loadResultFlow.tryEmit(ChannelLoadResult(duration, success)) },
            )
        }
    }
}
