/*
 * Builds one line from a category, a stage and fields formatted by FeedbackApiLogHelper, and logs
 * it through AppLogger.
 */
package com.transsion.baselib.helper

import logging.AppLogger

/**
 * Log lines of playback/quality issues kept for user feedback: "[<category>] <stage> key=value",
 * at the level given ("error", "warn", else info).
 */
object FeedbackIssueLogHelper {

    @JvmStatic
    fun report(tag: String, category: String, stage: String, fields: Map<String, Any?>, level: String) {
        val line = "[$category] $stage " + FeedbackApiLogHelper.format(fields)
        // The level is lowercased first, so "ERROR" or "W" match; anything else, empty included,
        // logs as info.
        when (level.lowercase()) {
            "error", "e" -> AppLogger.error(tag, line, true)
            "warn", "warning", "w" -> AppLogger.warn(tag, line, true)
            else -> AppLogger.info(tag, line, true)
        }
    }
}
