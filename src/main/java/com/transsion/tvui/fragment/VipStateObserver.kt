/*
 * Collects VIP status from the service locator into a VipStateCollector, suspending the caller for
 * as long as collection runs.
 */
package com.transsion.tvui.fragment

import com.transsion.tvdata.TvServiceLocator
import kotlinx.coroutines.CoroutineScope

internal class VipStateObserver(
    private val fragment: LiveFullScreenFragment,
) {
    suspend fun CoroutineScope.observe() {
        TvServiceLocator.observeVip().collect(VipStateCollector(fragment))
    }
}
