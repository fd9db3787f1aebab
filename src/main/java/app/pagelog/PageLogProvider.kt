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
        // A visible report needs enabled; a hidden report checks shouldReport instead.
        if (config != null && config.enabled) {
            PageReporter.reportVisible(config)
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
