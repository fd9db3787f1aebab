/*
 * Turns each app event into one info log line holding the event name and its parameter map.
 */
package tracking

import logging.AppLogger

/**
 * The app's event reports. There is no analytics service here: each event is a log line with its
 * name and parameters.
 */
object EventTracker {
    /**
     * Writes the map through its toString, for example "vip_pay_open {page_from=home}".
     */
    fun report(event: String, params: Map<String, Any?> = emptyMap()) {
        // The single place all events pass through; both VipTracker and PlaybackTracker report
        // here.
        AppLogger.info("EventTracker", "$event $params")
    }

    /**
     * The + builds a new map and adds "reason" to it; if params already holds a "reason", the new
     * value replaces it, and the caller's map is left unchanged.
     */
    fun reportPollTimeout(params: Map<String, Any?>, reason: String) = report("vip_pay_poll_timeout", params + ("reason" to reason))

    /**
     * Adds "result" the same way: a new map in which the added key overrides any "result" already
     * in params.
     */
    fun reportPurchaseSuccess(params: Map<String, Any?>, result: String) = report("vip_pay_success", params + ("result" to result))

    /**
     * Same merge as the success report, under a different event name.
     */
    fun reportPurchaseFailed(params: Map<String, Any?>, result: String) = report("vip_pay_failed", params + ("result" to result))

    /**
     * Same merge again, under the event name for a cancelled payment.
     */
    fun reportPurchaseCancelled(params: Map<String, Any?>, result: String) = report("vip_pay_cancelled", params + ("result" to result))
}
