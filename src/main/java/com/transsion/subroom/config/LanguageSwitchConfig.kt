package com.transsion.subroom.config

/** 语言切换标记：切换语言后，首页下次可见时刷新一次数据。 */
object LanguageSwitchConfig {
    @Volatile
    private var pendingRefresh = false

    /** Called when the user picks another app language. */
    fun markLanguageChanged() {
        pendingRefresh = true
    }

    /** True once after a language change, then false until the next change. */
    fun needRefresh(): Boolean {
        val refresh = pendingRefresh
        pendingRefresh = false
        return refresh
    }
}
