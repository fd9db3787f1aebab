/*
 * Picks a ViewModelProvider.Factory by invoking the owner producer on each call and using that
 * owner's default factory when it implements HasDefaultViewModelProviderFactory; otherwise,
 * including a null result, it falls back to the given fragment's default factory.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

internal class ChannelFragmentSpecialViewModelsDefault3(
    private val ownerProducer: kotlin.jvm.functions.Function0<Any?>,
    private val `$this`: Fragment
) : kotlin.jvm.functions.Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        val factoryPromise = ownerProducer()
        val owner = factoryPromise as? HasDefaultViewModelProviderFactory
        val defaultFactory = owner?.defaultViewModelProviderFactory
            ?: `$this`.defaultViewModelProviderFactory
        return defaultFactory
    }
}
