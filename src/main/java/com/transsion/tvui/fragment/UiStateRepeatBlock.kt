package com.transsion.tvui.fragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

internal class UiStateRepeatBlock(
    private val owner: LifecycleOwner,
    private val fragment: SearchFragment
) {
    // Collects the UI state only while the owner is at least STARTED.
    suspend fun run() {
        // Collection is cancelled below STARTED and restarted on return, so a fresh collector
        // subscribes each time.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            fragment.getSearchViewModel().uiStateFlow.collect(UiStateCollector(fragment))
        }
    }
}
