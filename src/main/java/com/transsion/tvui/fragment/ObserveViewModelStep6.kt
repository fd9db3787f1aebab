package com.transsion.tvui.fragment

import kotlinx.coroutines.CoroutineScope

/**
 * The scope argument is ignored; this only delegates to observeViewModelPart6 on the held fragment.
 */
internal class ObserveViewModelStep6(private val fragment: DetailFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        fragment.observeViewModelPart6()
    }
}
