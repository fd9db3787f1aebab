/*
 * Replays the current line on each selected-index emission, but only while the status flow reads
 * MatchIng.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.LiveStatus
import kotlinx.coroutines.flow.FlowCollector

class PlaybackIndexCollector(private val fragment: LiveFullScreenFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (fragment.vm.statusFlow().value == LiveStatus.MatchIng) {
            fragment.playCurrentLine()
        }
    }
}
