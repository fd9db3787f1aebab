/*
 * Ninth observer routine for DetailFragment; it only collects playback state.
 */
package com.transsion.tvui.fragment

internal suspend fun DetailFragment.observeViewModelPart9() {
    collectPlaybackState()
}
