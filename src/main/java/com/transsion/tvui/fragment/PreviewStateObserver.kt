/*
 * Starts a coroutine in the caller's scope that feeds the fragment's preview-ended flow into a
 * PreviewExpiredCollector.
 */
package com.transsion.tvui.fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PreviewStateObserver(
    private val fragment: LiveFullScreenFragment,
) {
    fun CoroutineScope.observe() {
        // launch returns at once, so observe does not suspend the caller; collection stops when
        // the scope is cancelled.
        launch {
            LiveFullScreenFragment.getViewModelFor(fragment).previewEndedFlow().collect(
                PreviewExpiredCollector(fragment)
            )
        }
    }
}
