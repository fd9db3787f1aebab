/*
 * Supplies the hosting activity's default ViewModel factory, so a fragment can build ViewModels
 * scoped to that activity.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelFactoryLambda(
    private val fragment: Fragment,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
