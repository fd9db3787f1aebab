/*
 * Picks the ViewModel factory for an owner produced on demand: the owner's own default factory if
 * it declares one, otherwise the given fragment's default factory.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

private class HomeFragmentFactoryProducer(
  private val ownerProducer: () -> ViewModelStoreOwner,
  private val viewModelFragment: Fragment,
) : () -> ViewModelProvider.Factory {
  override fun invoke(): ViewModelProvider.Factory {
    // The owner is produced at each call rather than stored, so the factory follows whatever owner
    // the producer currently returns.
    val owner = ownerProducer.invoke()
    // Falls back to the fragment's factory when the owner provides none.
    return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
      ?: viewModelFragment.defaultViewModelProviderFactory
  }
}
