/*
 * Display data for one VIP purchase option: its skuId, currency, and preformatted title and price
 * text.
 */
package com.transsion.tvui.viewmodel

data class VipPaySkuUiModel(
    val skuId: String,
    val currency: String,
    val titleText: String,
    val priceText: String
)
