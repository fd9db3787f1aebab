/*
 * Gson model that pairs a resolution value with averageSize, averageSizeH265 and epNum; every
 * field is nullable and stays null when the JSON omits it.
 */
package com.transsion.tvdata.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BffCollectionResolutionInfo(
    @SerializedName("resolution")
    val resolution: Int? = null,
    @SerializedName("averageSize")
    val averageSize: String? = null,
    @SerializedName("averageSizeH265")
    val averageSizeH265: String? = null,
    @SerializedName("epNum")
    val epNum: Int? = null
)
