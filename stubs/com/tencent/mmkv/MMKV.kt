// Stand-in for MMKV (com.tencent:mmkv), whose store is native code only: each MMKV id is a
// SharedPreferences file of the app. Only the members the app calls are here.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.Utils

/**
 * A key-value store under an id; reads and writes go to the SharedPreferences file "mmkv_<id>",
 * and writes are applied at once (as MMKV does, no commit needed).
 */
class MMKV private constructor(private val prefs: SharedPreferences) : SharedPreferences by prefs {

    /**
     * Here edit() gives the preferences editor, needing apply; MMKV's edit() returns itself.
     */
    fun putString(key: String, value: String?): MMKV = apply { prefs.edit().putString(key, value).apply() }
    fun putBoolean(key: String, value: Boolean): MMKV = apply { prefs.edit().putBoolean(key, value).apply() }
    fun putInt(key: String, value: Int): MMKV = apply { prefs.edit().putInt(key, value).apply() }
    fun putLong(key: String, value: Long): MMKV = apply { prefs.edit().putLong(key, value).apply() }
    fun remove(key: String): MMKV = apply { prefs.edit().remove(key).apply() }

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID("mmkv.default", SINGLE_PROCESS_MODE)

        /**
         * mode is ignored; real MMKV shares multi-process stores.
         */
        @JvmStatic
        fun mmkvWithID(mmapID: String, mode: Int): MMKV =
            MMKV(Utils.getApp().getSharedPreferences("mmkv_$mmapID", Context.MODE_PRIVATE))
    }
}
