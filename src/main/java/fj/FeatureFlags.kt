/*
 * Reads two key-debounce switches from the launch preferences store, each with a fallback when its
 * key was never written.
 */
package fj

import com.transsion.baselib.report.launch.LaunchPrefs

/**
 * Switches that a remote config would set; here they are local settings (LaunchPrefs) with the
 * callers' defaults: key debounce is on, and its interval is the caller's default until one is set.
 */
object FeatureFlags {
    const val KEY_DEBOUNCE_ENABLED = "k_key_debounce_enabled"
    const val KEY_DEBOUNCE_INTERVAL = "k_key_debounce_interval"

    @JvmStatic
    fun isDebounceEnabled(): Boolean = LaunchPrefs.getPrefs().getBoolean(KEY_DEBOUNCE_ENABLED, true)

    @JvmStatic
    fun getDebounceInterval(default: Long): Long = LaunchPrefs.getPrefs().getLong(KEY_DEBOUNCE_INTERVAL, default)
}
