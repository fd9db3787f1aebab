/*
 * Models of the membership state, the user, the VIP plans, order polling and the transfer of
 * visitor VIP time.
 */
package com.transsion.tvdata.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** Membership state of the current user. */
@Keep
data class BffVipUserInfo(
    @SerializedName("isVip")
    private val vip: Boolean? = null
) {
    /**
     * The JSON key isVip fills a private field that only this method exposes; it returns null when
     * the key is missing.
     */
    fun isVip(): Boolean? = vip
}

/** The signed-in user (a visitor when not signed in). */
@Keep
data class BffUserInfoData(
    val uid: String? = null,
    val username: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val userType: Int? = null,
    val isVip: Boolean? = null,
    val vipExpireAt: String? = null
)

/** A VIP plan. */
@Keep
data class BffVipSku(
    val skuId: String? = null,
    val name: String? = null,
    val price: String? = null,
    val currency: String? = null,
    val days: Int? = null
)

/**
 * The list of VIP plans; null when the answer has no items.
 */
@Keep
data class BffVipSkuListData(
    val items: List<BffVipSku>? = null
)

/** State of a VIP order. */
@Keep
enum class BffPurchaseResult {
    /**
     * Gson matches these by constant name; an order state not listed reads as null.
     */
    PurchaseResultUnShip,
    PurchaseResultPaying,
    PurchaseResultUnPay,
    PurchaseResultSuccess,
    PurchaseResultFail,
    PurchaseResultPayFail,
    PurchaseResultCancel
}

/** Answer of an order-status poll: how often and how long to poll, and the order state. */
@Keep
data class BffOrderStatusData(
    val pollingPerSeconds: Int? = null,
    val pollingExpireSeconds: Int? = null,
    val purchaseResult: BffPurchaseResult? = null
)

/** Result of moving a visitor's VIP time to the signed-in account; seconds as text. */
@Keep
data class BffVipMigrateData(
    val transferSeconds: String? = null,
    val newExpiryAfter: String? = null,
    val executed: Boolean? = null,
    val autoReceivedRewardCount: Int? = null
)
