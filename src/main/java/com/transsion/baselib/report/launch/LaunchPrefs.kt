/*
 * All settings share MMKV's default instance, returned on each call.
 */
package com.transsion.baselib.report.launch

import com.tencent.mmkv.MMKV

/**
 * The app's key-value settings (language, region, once-only flags), one MMKV store.
 */
object LaunchPrefs {
    @JvmStatic
    fun getPrefs(): MMKV = MMKV.defaultMMKV()
}
