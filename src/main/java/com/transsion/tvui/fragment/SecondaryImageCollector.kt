/*
 * Loads each emitted URL into the binding's secondary image view through ImageLoader; emit only
 * forwards to loadSecondaryImage.
 */
package com.transsion.tvui.fragment

import binding.LiveDetailBinding
import image.ImageLoader
import kotlinx.coroutines.flow.FlowCollector

internal class SecondaryImageCollector(private val fragment: LiveDetailFragment) : FlowCollector<String> {
    suspend fun loadSecondaryImage(url: String) {
        val binding = fragment.getBinding() as LiveDetailBinding?
        val target = binding?.secondaryImageView ?: return
        ImageLoader.with(target.context).load(url).into(target)
    }

    override suspend fun emit(value: String) {
        loadSecondaryImage(value)
    }
}
