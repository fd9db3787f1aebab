/*
 * Yields the given fragment as the ViewModel owner, for producers that take their owner lazily.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment

private class HomeFragmentOwnerProducer(private val viewModelFragment: Fragment) :
  () -> Fragment {
  override fun invoke(): Fragment = viewModelFragment
}
