package com.transsion.tvui.fragment

import binding.SearchBinding

private class SuggestFocusBlock(
    private val fragment: SearchFragment,
    private val binding: SearchBinding
) {
    /**
     * Each signal from this flow asks for focus on the first suggestion.
     */
    suspend fun run() {
        fragment.getResultsViewModel().f().collect(SuggestFocusCollector(fragment, binding))
    }
}
