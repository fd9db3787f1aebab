/*
 * On each retry event, clears the fragment's results and then redraws them from
 * getCurrentResults() through the given binding, passing true to showResults.
 */
package com.transsion.tvui.fragment

import binding.SearchBinding

import kotlinx.coroutines.flow.FlowCollector

class ResultsCollector(
    private val fragment: SearchFragment,
    private val binding: SearchBinding
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        fragment.resetResults()
        fragment.showResults(binding, fragment.getCurrentResults(), true)
    }
}
