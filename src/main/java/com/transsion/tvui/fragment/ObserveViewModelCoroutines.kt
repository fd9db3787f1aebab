/*
 * Launches ten DetailFragment observer routines, each in its own child coroutine of the receiver
 * scope, so one that suspends indefinitely never holds up the rest, and cancelling the scope stops
 * them all.
 */
package com.transsion.tvui.fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.observeViewModelCoroutines(fragment: DetailFragment) {
    launch { fragment.observeViewModelPart1() }
    launch { fragment.observeViewModelPart2() }
    launch { fragment.observeViewModelPart3() }
    launch { fragment.observeViewModelPart4() }
    launch { fragment.observeViewModelPart5() }
    launch { fragment.observeViewModelPart6() }
    launch { fragment.observeViewModelPart7() }
    launch { fragment.observeViewModelPart8() }
    launch { fragment.observeViewModelPart9() }
    launch { fragment.observeViewModelPart10() }
}
