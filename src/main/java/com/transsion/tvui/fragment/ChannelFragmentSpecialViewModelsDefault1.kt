/*
 * Supplier that returns the same Fragment instance it was given on every call.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment

internal class ChannelFragmentSpecialViewModelsDefault1(
    private val `$this`: Fragment
) : kotlin.jvm.functions.Function0<Fragment> {
    override fun invoke(): Fragment {
        return `$this`
    }
}
