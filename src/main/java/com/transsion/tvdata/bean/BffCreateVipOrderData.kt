/*
 * Gson model holding tradingOrderId, txnId, webUrl and webUrlExpireSeconds, each nullable and null
 * when the JSON omits it.
 */
package com.transsion.tvdata.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BffCreateVipOrderData(
    @SerializedName("tradingOrderId")
    val tradingOrderId: String? = null,
    @SerializedName("txnId")
    val txnId: String? = null,
    @SerializedName("webUrl")
    val webUrl: String? = null,
    @SerializedName("webUrlExpireSeconds")
    val webUrlExpireSeconds: Int? = null
)
