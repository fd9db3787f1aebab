/*
 * On each Unit event, sets the fragment's focus stage to CONTENT and then moves focus into the
 * content, in that order.
 */
package com.transsion.tvui.fragment

import kotlinx.coroutines.flow.FlowCollector

class ContentFocusCollector(
    private val fragment: SearchFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        fragment.setFocusStage(SearchFragment.SearchFocusStage.CONTENT)
        fragment.moveFocusToContent()
    }
}
