/*
 * Sports live states. fromString maps an exact, case-sensitive name to its state, and anything
 * else, including null, to null.
 */
package com.transsion.tvui.viewmodel

/**
 * 体育直播状态枚举
 */
enum class LiveStatus {
    MatchNotStart,  // 未开始
    MatchIng,       // 直播中
    MatchEnded;     // 已结束

    companion object {
        fun fromString(status: String?): LiveStatus? = when (status) {
            "MatchNotStart" -> MatchNotStart
            "MatchIng" -> MatchIng
            "MatchEnded" -> MatchEnded
            else -> null
        }
    }
}
