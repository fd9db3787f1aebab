/*
 * Supplies the factory for view models kept in an owner, which is by default the host activity. It
 * uses the owner's default factory when the owner offers one, else the fragment's.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    /**
     * requireActivity runs only when the lambda is invoked, so the fragment need not be attached
     * at construction.
     */
    constructor(fragment: Fragment) : this({ fragment.requireActivity() }, fragment)

    override fun invoke(): ViewModelProvider.Factory =
        (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
             ?: fragment.defaultViewModelProviderFactory
}
