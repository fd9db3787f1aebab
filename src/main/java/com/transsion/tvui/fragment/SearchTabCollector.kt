package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.SearchTab
import kotlinx.coroutines.flow.FlowCollector

/** Hands each [SearchTab] list emitted by `tabsUpdateEvent` to the tab adapter. */
class SearchTabCollector(
    private val fragment: SearchFragment,
) : FlowCollector<List<SearchTab>> {

    /**
     * Each emission replaces what the adapter shows; the full list is passed through unchanged,
     * including an empty one.
     */
    override suspend fun emit(value: List<SearchTab>) {
        fragment.tabAdapter.submitTabs(value)
    }
}
