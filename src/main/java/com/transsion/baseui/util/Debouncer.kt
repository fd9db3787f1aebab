/*
 * Posts to the main looper and tracks only the pending Runnable, so each new call restarts the
 * wait.
 */
package com.transsion.baseui.util

import android.os.Handler
import android.os.Looper

/**
 * Runs the last action given to [execute] once no other has come for [delayMs], on the main
 * thread; [cancel] drops a pending one.
 */
class Debouncer(private val delayMs: Long = 300L) {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun execute(action: () -> Unit) {
        // E.g. with 300 ms, calls at 0 and 200 ms run only the second, at 500 ms.
        cancel()
        val task = Runnable {
            pending = null
            action()
        }
        pending = task
        handler.postDelayed(task, delayMs)
    }

    fun cancel() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }
}
