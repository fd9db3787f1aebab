/*
 * Returns the same Fragment given at construction on every call.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment

class ViewModelFragmentOwnerProducer(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
