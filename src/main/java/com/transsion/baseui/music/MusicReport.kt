/*
 * Logs each app stop with whether the shared floating manager holds an item.
 */
package com.transsion.baseui.music

import logging.AppLogger

/** Music player events; there is no analytics service here, so each is a log line. */
object MusicReport {
    @JvmStatic
    fun onAppStop() {
        AppLogger.info("MusicReport", "app stop, floating item=${MusicFloatManager.instance.currentItem != null}")
    }
}
