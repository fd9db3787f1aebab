/*
 * Forwards each closeEvent emission into a SuggestFocusCollector holding the fragment and its
 * SearchBinding.
 */
package com.transsion.tvui.fragment

import binding.SearchBinding

internal class SuggestFocusBlock(
    private val fragment: SearchFragment,
    private val binding: SearchBinding
) {
    suspend fun run() {
        fragment.getViewModel().closeEvent.collect(SuggestFocusCollector(fragment, binding))
    }
}
