package com.transsion.tvui.fragment

/**
 * Collects the view model's tab flow `tabsUpdateEvent` and forwards each list to the tab adapter.
 *
 * Launched while the result fragments are set up; mirrors [collectSearchResults].
 */
internal suspend fun loadSearchTabs(fragment: SearchFragment) {
    // Suspends for as long as the flow is active, so this must run in its own launched coroutine.
    fragment.getViewModel().tabsUpdateEvent.collect(SearchTabCollector(fragment))
}
