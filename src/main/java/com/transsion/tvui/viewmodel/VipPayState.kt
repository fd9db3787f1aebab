/*
 * Defines three singleton states, Idle, Processing and Done, with no attached data.
 */
package com.transsion.tvui.viewmodel

sealed class VipPayState {
    object Idle : VipPayState()
    object Processing : VipPayState()
    object Done : VipPayState()
}
