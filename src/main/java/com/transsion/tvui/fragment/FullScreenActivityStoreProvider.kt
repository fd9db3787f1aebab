/*
 * Returns the host activity's ViewModelStore when invoked, so view models kept there are shared at
 * activity scope.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

private class FullScreenActivityStoreProvider(private val fragment: Fragment) :
  () -> ViewModelStore {
  override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
