/*
 * Compares elapsed-realtime press times; zero means nothing is armed.
 */
package com.transsion.baseui.util

import android.os.SystemClock

/**
 * Runs an action on the second of two presses made within [intervalMs]; the first press only
 * arms it. [reset] disarms (e.g. when the page changes).
 */
class DoublePressHelper(private val intervalMs: Long = 2000L) {
    private var lastPressAt = 0L

    fun onPress(action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        // With 2000 ms, presses at 1000 and 2500 ms fire; at 1000 and 3500 ms the second only
        // re-arms.
        if (lastPressAt > 0 && now - lastPressAt <= intervalMs) {
            reset()
            action()
        } else {
            lastPressAt = now
        }
    }

    fun reset() {
        lastPressAt = 0L
    }
}
