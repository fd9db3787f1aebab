/*
 * Hands out the host activity's default ViewModel factory when invoked; it must run only while the
 * fragment is attached, since requireActivity throws otherwise.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

private class FullScreenActivityFactoryProviderAlt(private val fragment: Fragment) :
  () -> ViewModelProvider.Factory {
  override fun invoke(): ViewModelProvider.Factory =
    fragment.requireActivity().defaultViewModelProviderFactory
}
