package com.transsion.startup.pref.consume

import logging.AppLogger

/** Stand-in for the start-up analytics SDK (see stubs/README.md): a start-up point is logged, nothing is sent. */
data class AppStartDotState(val name: String)

object AppStartReport {
    fun report(state: AppStartDotState) {
        AppLogger.info("AppStartReport", "start-up point ${state.name}")
    }

    fun release() {}
}
