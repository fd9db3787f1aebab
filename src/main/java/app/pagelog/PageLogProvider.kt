package app.pagelog

import android.os.SystemClock

/**
 * Supplies a page's log configuration and reports its visibility.
 */
interface PageLogProvider {
    /**
     * Get page log configuration
     */
    fun getPageLog(): LogViewConfig? {
        // The default has no config, so both report calls do nothing.
        return null
    }

    fun reportPageVisible() {
        val config = getPageLog()
        // A visible report needs enabled; it marks the config so the hidden report follows it.
        if (config != null && config.enabled) {
            PageReporter.reportVisible(config)
            config.shouldReport = true
        }
    }

    fun reportPageHidden() {
        val config = getPageLog()
        if (config != null) {
            // Elapsed time since boot, so changes to the wall clock do not affect it.
            config.startTime = SystemClock.elapsedRealtime()

            if (config.shouldReport) {
                PageReporter.reportHidden(config)
            }
        }
    }
}
