package com.transsion.tvui.fragment

import kotlinx.coroutines.CoroutineScope

/**
 * The scope argument is ignored; this only delegates to observeViewModelPart8 on the held fragment.
 */
internal class ObserveViewModelStep8(private val fragment: DetailFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        fragment.observeViewModelPart8()
    }
}
