/*
 * Forwards each searchEvent emission from the fragment's view model into a ContentFocusCollector.
 */
package com.transsion.tvui.fragment

internal class ContentFocusBlock(
    private val fragment: SearchFragment
) {
    suspend fun run() {
        fragment.getViewModel().searchEvent.collect(ContentFocusCollector(fragment))
    }
}
