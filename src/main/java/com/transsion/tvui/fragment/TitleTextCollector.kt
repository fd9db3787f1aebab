/*
 * Shows each emitted string in the fragment's title text view, and does nothing while the binding
 * is null.
 */
package com.transsion.tvui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class TitleTextCollector(private val fragment: LiveDetailFragment) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        updateText(value)
    }

    private fun updateText(text: String) {
        fragment.binding?.titleText?.text = text
    }
}
