package com.transsion.tvui.fragment

internal suspend fun observeLiveStatus(fragment: LiveDetailFragment) {
    // Each status emission refreshes the UI before any playback attempt.
    fragment.getLiveViewModel().liveStatus.collect(LiveStatusCollector(fragment))
}
