package com.transsion.tvui.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStore {
    /**
     * The owner is resolved on each call, not captured once, so it must be ready when the store is
     * first requested.
     */
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
