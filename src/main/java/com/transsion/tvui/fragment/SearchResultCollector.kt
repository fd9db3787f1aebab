/*
 * When an event arrives, asks the fragment's result fragment to schedule focus on its first item;
 * with no result fragment the event is dropped.
 */
package com.transsion.tvui.fragment

import kotlinx.coroutines.flow.FlowCollector

class SearchResultCollector(
    private val fragment: SearchFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        val resultFragment = fragment.getResultFragment() ?: return
        resultFragment.scheduleFocusFirst()
    }
}
