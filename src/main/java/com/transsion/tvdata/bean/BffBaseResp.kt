/*
 * Generic Gson response wrapper whose isSuccess treats code 0 as success, and 0 is also the value
 * when the field is absent.
 */
package com.transsion.tvdata.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BffBaseResp<T>(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("data")
    val data: T? = null
) {
    fun isSuccess(): Boolean = code == 0
}
