/*
 * Application subclass that, in onCreate, sets the debug flag and initializes utilities, activity
 * tracking, toasts, routing, the TV service locator and the ad manager, then exposes itself
 * through getInstance.
 */
package app.context

import android.app.Application
import android.content.pm.ApplicationInfo
import app.logbase.LogSettings
import app.navigation.AppRoutes
import app.toast.ToastUtils
import com.blankj.utilcode.util.Utils
import com.transsion.ad.hi.HiSavanaAdManager
import com.transsion.baselib.report.ActivityTracker
import com.transsion.tvdata.TvServiceLocator

/**
 * The app's Application: sets up logging, the shared helpers (utilcode, toasts, top-activity
 * tracking) and the router's routes.
 */
class AppInstance : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first so that getInstance works for any initializer below that reaches for it.
        instance = this
        LogSettings.setDebug(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        Utils.init(this)
        ActivityTracker.register(this)
        ToastUtils.init(this)
        AppRoutes.init(this)
        TvServiceLocator.init(this)
        HiSavanaAdManager.init(this)
    }

    companion object {
        private lateinit var instance: AppInstance

        /**
         * Calling this before onCreate throws UninitializedPropertyAccessException, because
         * instance is lateinit.
         */
        @JvmStatic
        fun getInstance(): AppInstance = instance
    }
}
