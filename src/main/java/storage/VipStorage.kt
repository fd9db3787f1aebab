/*
 * Saves the VIP flag in a private SharedPreferences file named "tv_vip".
 */
package storage

import android.content.Context
import com.transsion.tvdata.TvServiceLocator

/**
 * The stored VIP flag (TvServiceLocator.refreshVipStateFromServer writes it); nothing in the app
 * reads it back.
 */
object VipStorage {
    /**
     * The flag is stored under this key as a Boolean.
     */
    private const val KEY_VIP = "is_vip"

    /**
     * Looks the preferences up again on every call through the app context from TvServiceLocator,
     * so that context must already be set.
     */
    private fun prefs() = TvServiceLocator.getAppContext().getSharedPreferences("tv_vip", Context.MODE_PRIVATE)

    fun setVip(isVip: Boolean) {
        // apply() updates the value in memory at once and writes it to disk in the background,
        // without reporting whether the write succeeded.
        prefs().edit().putBoolean(KEY_VIP, isVip).apply()
    }
}
