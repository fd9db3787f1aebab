/*
 * Pairs a VIP payment toast type with an Int resId for one toast to show.
 */
package com.transsion.tvui.viewmodel

data class VipPayToastEvent(
    val type: VipPayToastType,
    val resId: Int
)
