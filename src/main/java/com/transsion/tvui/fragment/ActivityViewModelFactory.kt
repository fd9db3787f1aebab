/*
 * Exposes the host activity's default view-model factory to a fragment, throwing when detached.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal val Fragment.activityViewModelFactory: ViewModelProvider.Factory
    get() = requireActivity().defaultViewModelProviderFactory
