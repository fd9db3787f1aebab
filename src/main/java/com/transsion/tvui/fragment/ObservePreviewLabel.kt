/*
 * Suspends while passing each preview seconds value to LivePreviewLabelCollector.
 */
package com.transsion.tvui.fragment

internal suspend fun observePreviewLabel(fragment: LiveDetailFragment) {
    fragment.viewModel.previewSecondsFlow().collect(LivePreviewLabelCollector(fragment))
}
