/*
 * Writes each emitted string to the binding's primary text view; emit only forwards to
 * setPrimaryText.
 */
package com.transsion.tvui.fragment

import binding.LiveDetailBinding
import kotlinx.coroutines.flow.FlowCollector

internal class PrimaryTextCollector(private val fragment: LiveDetailFragment) : FlowCollector<String> {
    suspend fun setPrimaryText(value: String) {
        val binding = fragment.getBinding() as LiveDetailBinding?
        binding?.primaryTextView?.text = value
    }

    override suspend fun emit(value: String) {
        setPrimaryText(value)
    }
}
