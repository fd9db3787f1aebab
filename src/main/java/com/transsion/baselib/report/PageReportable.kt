/*
 * Gives pages a report config and shown/hidden reporting through default interface methods. The
 * default config is cached per page, so every call returns the same object, and a resume stamps
 * its start time before reporting it visible.
 */
package com.transsion.baselib.report

import android.os.SystemClock
import java.util.WeakHashMap
import app.pagelog.LogViewConfig
import app.pagelog.PageReporter

/**
 * A page that reports when it is shown and hidden. Its config is built once (by default named
 * after the page's class); activities expose it as [reportInfo], fragments as [logViewConfig].
 */
interface PageReportable {

    val reportInfo: LogViewConfig?
        get() = logViewConfig()

    fun createStatusHelper(): LogViewConfig? = defaultConfigs.getOrPut(this) { buildReportInfo(this) }

    fun logViewConfig(): LogViewConfig? = createStatusHelper()

    fun onStatusResume() {
        onResumed(this)
    }

    fun onStatusPause() {
        onPaused(this)
    }

    companion object {
        /**
         * Keyed weakly, so a page's cached config goes once the page itself is collected.
         */
        private val defaultConfigs = WeakHashMap<PageReportable, LogViewConfig>()

        @JvmStatic
        fun buildReportInfo(page: Any): LogViewConfig = LogViewConfig(page.javaClass.simpleName)

        /** Marks the page's start time and reports it visible. */
        @JvmStatic
        fun onResumed(page: PageReportable) {
            // A page whose config is null is never reported.
            val config = page.reportInfo ?: return
            config.startTime = SystemClock.elapsedRealtime()
            PageReporter.reportVisible(config)
        }

        @JvmStatic
        fun onPaused(page: PageReportable) {
            val config = page.reportInfo ?: return
            PageReporter.reportHidden(config)
        }
    }
}
