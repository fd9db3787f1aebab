/*
 * Gson model for a caption list, read from either the captions or the extCaptions JSON key.
 */
package com.transsion.tvdata.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BffCaptionsData(
    @SerializedName(value = "captions", alternate = ["extCaptions"])
    val captions: List<BffExtCaption>? = null
)
