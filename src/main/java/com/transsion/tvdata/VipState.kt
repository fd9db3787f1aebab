/*
 * Holds the process-wide VIP flag in a MutableStateFlow that starts at false; setVip writes it,
 * isVip reads it, and asFlow exposes it read-only to collectors.
 */
package com.transsion.tvdata

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object VipState {
    private val vipStateFlow = MutableStateFlow(false)

    fun isVip(): Boolean = vipStateFlow.value

    fun asFlow(): StateFlow<Boolean> = vipStateFlow.asStateFlow()

    fun setVip(isVip: Boolean) {
        vipStateFlow.value = isVip
    }
}
