/*
 * Turns each settings click into one info log line that names the element, for example
 * "page=settings, click=region".
 */
package com.transsion.subroom.config

import logging.AppLogger

/** 设置页点击上报（此构建中写入日志）。 */
object SettingsReporter {
    private const val TAG = "SettingsReporter"

    fun reportLanguageClick() = report("language")

    fun reportRegionClick() = report("region")

    fun reportFeedbackClick() = report("feedback")

    fun reportVersionClick() = report("version")

    private fun report(element: String) {
        AppLogger.info(TAG, "page=settings, click=$element")
    }
}
