/*
 * Suspends while passing each preview-ended value to LivePreviewExpiryCollector.
 */
package com.transsion.tvui.fragment

internal suspend fun observePreviewExpiry(fragment: LiveDetailFragment) {
    fragment.viewModel.previewEndedFlow().collect(LivePreviewExpiryCollector(fragment))
}
