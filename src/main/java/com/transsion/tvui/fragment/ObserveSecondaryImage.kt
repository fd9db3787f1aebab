package com.transsion.tvui.fragment

/**
 * Suspends until the flow completes or is cancelled; each emitted URL starts one image load.
 */
internal suspend fun observeSecondaryImage(fragment: LiveDetailFragment) {
    LiveDetailFragment.getLiveViewModel(fragment).secondaryImageFlow().collect(SecondaryImageCollector(fragment))
}
