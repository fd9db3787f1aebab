/*
 * Asks ActivityManager, through the application context, whether this is a low-RAM device. It
 * answers false when the service cannot be obtained.
 */
package fj

import android.app.ActivityManager
import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * Device class checks. A low-RAM device is the "supported" kind for the software-layer setting
 * the base activities apply to their window.
 */
object DeviceChecker {
    @JvmStatic
    fun isSupported(): Boolean {
        val am = Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return am?.isLowRamDevice == true
    }
}
