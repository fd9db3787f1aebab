/*
 * Holds the search screen's state in StateFlows and its one-shot UI actions in channels. Callers
 * write state through the setters and fire actions through the trigger methods, while the UI
 * collects the exposed flows. No coroutine scope is needed, because trySend and StateFlow writes
 * never suspend.
 */
package com.transsion.tvui.viewmodel

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Search ViewModel — pure state + event-channel holder.
 */
class SearchViewModel2 : androidx.lifecycle.ViewModel() {

    // ── UI state flows ──

    private val searchWordFlow = MutableStateFlow("")
    val searchWord: StateFlow<String> = searchWordFlow

    private val subjectTypeFlow = MutableStateFlow(0)
    val subjectType: StateFlow<Int> = subjectTypeFlow

    private val tabsFlow = MutableStateFlow<List<SearchTab>>(emptyList())
    val tabs: StateFlow<List<SearchTab>> = tabsFlow

    // ── Event channels ──

    private val searchChannel = Channel<Unit>(Channel.CONFLATED)
    /**
     * CONFLATED keeps only the newest unread value, so several triggers before collection arrive
     * as one event. receiveAsFlow hands each event to just one collector.
     */
    val searchEvent: Flow<Unit> = searchChannel.receiveAsFlow()

    private val clearHistoryChannel = Channel<Unit>(Channel.CONFLATED)
    val clearHistoryEvent: Flow<Unit> = clearHistoryChannel.receiveAsFlow()

    private val backChannel = Channel<Unit>(Channel.CONFLATED)
    val backEvent: Flow<Unit> = backChannel.receiveAsFlow()

    private val retryChannel = Channel<Unit>(Channel.CONFLATED)
    val retryEvent: Flow<Unit> = retryChannel.receiveAsFlow()

    private val closeChannel = Channel<Unit>(Channel.CONFLATED)
    val closeEvent: Flow<Unit> = closeChannel.receiveAsFlow()

    // ── Tabs update channel ──

    private val tabsUpdateChannel = Channel<List<SearchTab>>(Channel.CONFLATED)
    /**
     * Unlike tabs, a list sent here is a one-off event: later collectors do not get it again, and
     * a newer list replaces an unread one.
     */
    val tabsUpdateEvent: Flow<List<SearchTab>> = tabsUpdateChannel.receiveAsFlow()

    private val pageNumberFlow = MutableStateFlow(0)
    val pageNumber: StateFlow<Int> = pageNumberFlow

    // ── Event triggers ──

    fun triggerBack() {
        backChannel.trySend(Unit)
    }

    fun triggerSearch() {
        searchChannel.trySend(Unit)
    }

    fun triggerClose() {
        closeChannel.trySend(Unit)
    }

    fun triggerClearHistory() {
        clearHistoryChannel.trySend(Unit)
    }

    fun triggerRetry() {
        retryChannel.trySend(Unit)
    }

    /** Broadcasts updated tabs. */
    fun sendTabs(tabs: List<SearchTab>) {
        tabsUpdateChannel.trySend(tabs)
    }

    // ── UI state updates ──

    fun setSearchWord(word: String) {
        // StateFlow skips a value equal to the current one, so setting the same word again emits
        // nothing.
        searchWordFlow.value = word
    }

    fun setSubjectType(subjectType: Int) {
        subjectTypeFlow.value = subjectType
    }

    fun setTabs(tabs: List<SearchTab>) {
        // Equal lists are likewise not re-emitted, and a new collector gets the latest list at
        // once.
        tabsFlow.value = tabs
    }

}
