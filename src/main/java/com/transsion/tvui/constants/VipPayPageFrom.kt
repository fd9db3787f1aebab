/*
 * Lists the places the VIP payment page can be opened from, each with a string value, and supplies
 * CONTENT_VIP_PLAY_OK as the default origin.
 */
package com.transsion.tvui.constants

enum class VipPayPageFrom(val value: String) {
    HOME_ICON("homeicon"),

    CONTENT_VIP_REMOVE_ADS_DETAIL_TOP("contentvip_removeads_detailtop"),

    CONTENT_VIP_PLAY_OK("contentvip_playok"),

    CONTENT_VIP_AUTO("contentvip_auto"),

    RESOLUTION("resolution"),

    ADS("ads"),

    SPORTS_LIVE("sportslive");

    companion object{
        private val DEFAULT = CONTENT_VIP_PLAY_OK

        /**
         * 返回一个默认的枚举类
         */
        fun defaultFrom(): VipPayPageFrom {
            return DEFAULT
        }
    }
}
