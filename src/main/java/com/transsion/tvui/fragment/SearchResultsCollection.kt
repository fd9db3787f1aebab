package com.transsion.tvui.fragment

/**
 * Collects the view model's `clearHistoryEvent` flow into a [SearchResultCollector].
 *
 * Launched while the result fragments are set up.
 */
internal suspend fun collectSearchResults(fragment: SearchFragment) {
    // collect never returns while the flow is active, so this call suspends until its coroutine is
    // cancelled.
    fragment.getViewModel().clearHistoryEvent.collect(SearchResultCollector(fragment))
}
