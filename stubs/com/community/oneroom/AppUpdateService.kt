package com.community.oneroom

import android.content.Context
import logging.AppLogger

/** Stand-in for the licence module's update check (see stubs/README.md): there is no update server, so it only logs. */
class AppUpdateService(private val context: Context) {
    fun checkForUpdate() {
        AppLogger.info("AppUpdateService", "no update server for the licence module")
    }
}
