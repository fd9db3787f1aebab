/*
 * Forwards each backEvent emission from the fragment's view model into a KeyboardFocusCollector.
 */
package com.transsion.tvui.fragment

internal class KeyboardFocusBlock(
    private val fragment: SearchFragment
) {
    suspend fun run() {
        fragment.getViewModel().backEvent.collect(KeyboardFocusCollector(fragment))
    }
}
