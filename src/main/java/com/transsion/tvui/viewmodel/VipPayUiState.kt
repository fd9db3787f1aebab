package com.transsion.tvui.viewmodel

import android.graphics.Bitmap

/**
 * VIP 付费页整体 UI 状态。
 */
data class VipPayUiState(
    val isSkuLoading: Boolean = false,
    val isOrderLoading: Boolean = false,
    val polling: Boolean = false,
    val skuList: List<VipPaySkuUiModel> = emptyList(),
    val selectedSkuIndex: Int = 0,
    val qrAmountText: String = "",
    val qrBitmap: Bitmap? = null,
    val isLoggedIn: Boolean = false,
    val displayName: String = "",
    val displayUserId: String = "",
    val visitorId: String = "",
    val avatarUrl: String? = null,
    val membershipLevel: VipMembershipLevel = VipMembershipLevel.FREE,
    val premiumValidityText: String = "",
    val loginTipType: VipLoginTipType = VipLoginTipType.LOGIN_FOR_PURCHASE,
    val primaryAction: VipPrimaryAction = VipPrimaryAction.LOGIN,
    val showTransferDialog: Boolean = false,
    val showLogoutDialog: Boolean = false,
    val showPaymentFailedDialog: Boolean = false
)
