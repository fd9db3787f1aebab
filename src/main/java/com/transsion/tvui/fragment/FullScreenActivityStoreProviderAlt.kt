/*
 * Supplies the host activity's ViewModelStore on each call; calling it on a detached fragment
 * makes requireActivity throw.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class FullScreenActivityStoreProviderAlt(private val fragment: Fragment) :
  () -> ViewModelStore {
  override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
