/*
 * Suspends while passing the service locator's VIP state values to LiveVipStateCollector.
 */
package com.transsion.tvui.fragment

import com.transsion.tvdata.TvServiceLocator

internal suspend fun observeVipState(fragment: LiveDetailFragment) {
    TvServiceLocator.observeVip().collect(LiveVipStateCollector(fragment))
}
