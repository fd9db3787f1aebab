/*
 * Supplies the view-model store of an owner, by default the host activity, and resolves the owner
 * only when invoked.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStore {
    constructor(fragment: Fragment) : this({ fragment.requireActivity() })

    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
