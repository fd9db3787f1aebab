/*
 * Formats backend calls as single log lines for feedback and sends them to AppLogger, picking the
 * level from the outcome. Field maps become space-separated key=value pairs through format, and
 * every value passes through summarize first.
 */
package com.transsion.baselib.helper

import logging.AppLogger

/**
 * Log lines of backend calls kept for user feedback: one line per request, response and error,
 * "[<page>] <api> ..." with the fields as key=value. Texts are cut by [summarize].
 */
object FeedbackApiLogHelper {
    private const val TAG = "FeedbackApi"
    private const val MAX_TEXT = 160

    /** A one-line text of at most [MAX_TEXT] characters ("" for null). */
    @JvmStatic
    fun summarize(value: Any?): String {
        // Any value is first turned into text. Newlines become spaces before trimming, so a
        // multi-line error stays on one line.
        val text = value?.toString().orEmpty().replace('\n', ' ').trim()
        // A 200-character text keeps its first 160 characters plus "...", for 163 in all.
        return if (text.length > MAX_TEXT) text.take(MAX_TEXT) + "..." else text
    }

    @JvmStatic
    fun logRequest(page: String, api: String, fields: Map<String, Any?> = emptyMap()) {
        AppLogger.info(TAG, "[$page] $api request ${format(fields)}", true)
    }

    @JvmStatic
    fun logResponse(
        page: String, api: String, costMs: Long, success: Boolean, code: Any?,
        message: String, summary: String, fields: Map<String, Any?> = emptyMap()
    ) {
        val line = "[$page] $api response success=$success code=$code cost=${costMs}ms " +
            "message=$message data=$summary ${format(fields)}"
        // Failures are logged at warn level and successes at info. message and summary are
        // inserted as given, and only field values are summarized.
        if (success) AppLogger.info(TAG, line, true) else AppLogger.warn(TAG, line, true)
    }

    @JvmStatic
    fun logError(
        page: String, api: String, costMs: Long, error: Throwable?, message: String,
        fields: Map<String, Any?> = emptyMap()
    ) {
        // When error is null, the template prints error=null.
        AppLogger.error(
            TAG,
            "[$page] $api error=${error?.javaClass?.simpleName} cost=${costMs}ms message=$message ${format(fields)}",
            true
        )
    }

    /**
     * Joins the fields in the map's iteration order, for example id=7 page=2. An empty map gives
     * an empty string.
     */
    internal fun format(fields: Map<String, Any?>): String =
        fields.entries.joinToString(" ") { "${it.key}=${summarize(it.value)}" }
}
