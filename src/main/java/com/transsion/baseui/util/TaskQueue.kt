/*
 * Tags each posted task with one shared token, so clear removes all those still queued in one
 * call.
 */
package com.transsion.baseui.util

import android.os.Handler
import android.os.Looper

/**
 * Tasks run one by one on the main thread in the order posted; [clear] drops those not yet run
 * (e.g. when the page's view goes away).
 */
class TaskQueue {
    private val handler = Handler(Looper.getMainLooper())
    private val token = Any()

    fun post(task: () -> Unit) {
        // Posting at the current uptime queues tasks in post order.
        handler.postAtTime({ task() }, token, android.os.SystemClock.uptimeMillis())
    }

    fun clear() {
        handler.removeCallbacksAndMessages(token)
    }
}
