/*
 * Writes each emitted string to the binding's tertiary text view; emit only forwards to
 * setTertiaryText.
 */
package com.transsion.tvui.fragment

import binding.LiveDetailBinding
import kotlinx.coroutines.flow.FlowCollector

internal class TertiaryTextCollector(private val fragment: LiveDetailFragment) : FlowCollector<String> {
    suspend fun setTertiaryText(value: String) {
        val binding = fragment.getBinding() as LiveDetailBinding?
        binding?.tertiaryTextView?.text = value
    }

    override suspend fun emit(value: String) {
        setTertiaryText(value)
    }
}
