/*
 * Keeps a one-shot flag in the launch prefs: markLanguageChanged sets it, and the first
 * needRefresh call after that uses it up.
 */
package com.transsion.subroom.config

import com.transsion.baselib.report.launch.LaunchPrefs

/**
 * 语言切换后首页需要刷新一次：设置页写入 [KEY_NEED_REFRESH]，MainActivity 回到前台时读取并清除。
 */
object LanguageSwitchConfig {
    const val KEY_NEED_REFRESH = "language_switch_need_refresh"

    /** Called when the user picks another app language. */
    fun markLanguageChanged() {
        LaunchPrefs.getPrefs().putBoolean(KEY_NEED_REFRESH, true)
    }

    /** True once after a language change (the flag is cleared when read). */
    fun needRefresh(): Boolean {
        val prefs = LaunchPrefs.getPrefs()
        if (!prefs.getBoolean(KEY_NEED_REFRESH, false)) return false
        // Removing the flag on read makes later calls return false until the next language change.
        prefs.remove(KEY_NEED_REFRESH)
        return true
    }
}
