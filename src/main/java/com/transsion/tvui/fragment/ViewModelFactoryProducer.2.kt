package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer(
    private val ownerProducer: () -> Fragment,
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    /**
     * Uses the owner's default factory when the owner provides one; otherwise falls back to the
     * fragment's own default factory.
     */
    override fun invoke(): ViewModelProvider.Factory =
        (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
             ?: fragment.defaultViewModelProviderFactory
}
