package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.SearchTabUiModel
import kotlinx.coroutines.flow.FlowCollector

/** Hands each [SearchTabUiModel] list emitted by `h()` to the tab adapter. */
class SearchTabCollector(
    private val fragment: SearchFragment,
) : FlowCollector<List<SearchTabUiModel>> {

    /**
     * Each emission replaces what the adapter shows; the full list is passed through unchanged,
     * including an empty one.
     */
    override suspend fun emit(value: List<SearchTabUiModel>) {
        fragment.tabAdapter.submitTabs(value)
    }
}
