/*
 * Shows each emitted string in the fragment's info text view, and does nothing while the binding
 * is null.
 */
package com.transsion.tvui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class InfoTextCollector(private val fragment: LiveDetailFragment) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        updateText(value)
    }

    private fun updateText(text: String) {
        fragment.binding?.infoText?.text = text
    }
}
