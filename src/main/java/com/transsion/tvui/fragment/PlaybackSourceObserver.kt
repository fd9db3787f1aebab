/*
 * Starts two child coroutines in the given scope, so the play-source and selected-index flows are
 * collected concurrently.
 */
package com.transsion.tvui.fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.observePlaybackSource(fragment: LiveFullScreenFragment) {
    launch {
        fragment.vm.playSource().collect(PlaybackSourceCollector(fragment))
    }
    launch {
        fragment.vm.selectedIndex().collect(PlaybackIndexCollector(fragment))
    }
}
