/*
 * Forwards each retryEvent emission into a ResultsCollector holding both the fragment and the
 * SearchBinding passed in.
 */
package com.transsion.tvui.fragment

import binding.SearchBinding

internal class ResultsBlock(
    private val fragment: SearchFragment,
    private val binding: SearchBinding
) {
    suspend fun run() {
        fragment.getViewModel().retryEvent.collect(ResultsCollector(fragment, binding))
    }
}
