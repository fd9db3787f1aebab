/*
 * Each call invokes the owner producer again and returns that owner's viewModelStore, so the owner
 * is resolved at call time.
 */
package com.transsion.tvui.fragment

import androidx.lifecycle.ViewModelStore

internal class ChannelFragmentSpecialViewModelsDefault2(
    private val ownerProducer: kotlin.jvm.functions.Function0<androidx.lifecycle.ViewModelStoreOwner>
) : kotlin.jvm.functions.Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}
