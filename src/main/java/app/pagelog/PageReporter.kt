/*
 * Writes page show and hide events as info log lines through AppLogger; both take a LogViewConfig
 * and keep no state.
 */
package app.pagelog

import android.os.SystemClock
import logging.AppLogger

/**
 * Page show/hide events. There is no analytics service here: each event is a log line with the
 * page, where it came from, its extras and (on hide) how long it was shown.
 */
object PageReporter {
    private const val TAG = "PageReporter"

    @JvmStatic
    fun reportVisible(config: LogViewConfig) {
        AppLogger.info(TAG, "show page=${config.pageName} from=${config.fromPage.orEmpty()} extras=${config.extras}")
    }

    @JvmStatic
    fun reportHidden(config: LogViewConfig) {
        // startTime is subtracted from elapsedRealtime, so it must come from that clock, and a
        // negative value gives 0. Example: start 1000 and now 4500 give stayMs=3500.
        val stay = if (config.startTime < 0) 0L else SystemClock.elapsedRealtime() - config.startTime
        AppLogger.info(TAG, "hide page=${config.pageName} stayMs=$stay extras=${config.extras}")
    }
}
