/*
 * Returns the ViewModelStore of the owner produced at call time, fetching the owner anew on each
 * call rather than caching it.
 */
package com.transsion.tvui.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

private class HomeFragmentStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner) :
  () -> ViewModelStore {
  override fun invoke(): ViewModelStore = ownerProducer.invoke().viewModelStore
}
