/*
 * Handles each Unit event by restoring the fragment's left panel and focusing its keyboard, with
 * no other state change.
 */
package com.transsion.tvui.fragment

import kotlinx.coroutines.flow.FlowCollector

class KeyboardFocusCollector(
    private val fragment: SearchFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        fragment.restoreLeftPanelAndFocusKeyboard()
    }
}
