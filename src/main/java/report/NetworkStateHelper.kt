/*
 * Serves a page's no-network view by opening the system network settings, checking connectivity
 * when the user retries, and logging each show, retry and visit to settings. The view names itself
 * through the page argument, which every log line carries. A retry goes through checkNetwork,
 * which logs the attempt with the connection state at that moment and then returns a fresh reading
 * from LifecycleReporter. Every method is @JvmStatic, so Java callers can call it without going
 * through INSTANCE.
 */
package report

import android.content.Intent
import android.provider.Settings
import com.blankj.utilcode.util.Utils
import logging.AppLogger
import network.LifecycleReporter

/**
 * What a page's no-network view does: opens the network settings, checks the network on retry,
 * and reports (as log lines; no analytics service here) shows, retries and visits to settings.
 */
object NetworkStateHelper {
    /**
     * Every line this helper writes carries this tag, so one filter on it shows the whole
     * no-network flow.
     */
    private const val TAG = "NetworkState"

    /** The no-network view of [page] is shown. */
    @JvmStatic
    fun register(page: String) = reportShow(page)

    @JvmStatic
    fun reportShow(page: String) {
        AppLogger.info(TAG, "no network view shown, page=$page")
    }

    @JvmStatic
    fun reportRetry(page: String) {
        // The connection state is read here only for the log line; checkNetwork takes its own
        // reading for the value it returns.
        AppLogger.info(TAG, "retry, page=$page, connected=${LifecycleReporter.isConnected()}")
    }

    @JvmStatic
    fun reportGoToSetting(page: String) {
        AppLogger.info(TAG, "go to network settings, page=$page")
    }

    /** Retry pressed: reports it and answers whether the device is online now. */
    @JvmStatic
    fun checkNetwork(page: String): Boolean {
        // Logs first, so a retry is recorded even if the check that follows says the device is
        // still offline.
        reportRetry(page)
        return LifecycleReporter.isConnected()
    }

    /** Opens the system's network settings from [page]. */
    @JvmStatic
    fun openNetworkSettings(page: String) {
        // The visit is logged before the launch, so it is logged even when no settings screen
        // opens.
        reportGoToSetting(page)
        // If the launch throws, for example when no activity handles the intent, runCatching
        // swallows the exception and the user stays on the page.
        runCatching {
            // The intent is started from the application context and not from an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required for the launch to be allowed.
            Utils.getApp().startActivity(
                Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
