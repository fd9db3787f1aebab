package com.transsion.tvdata

import android.os.Looper
import bff.BffServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Shared test helper: starts the backend stand-in (once a JVM); the app (AppInstance) has readied TvServiceLocator.
 * Each test starts from a free visitor, whatever an earlier one paid.
 */
object TestBackend {
    fun start(): BffServer = BffServer.ensureStarted().apply { markAllUnpaid() }
}

/**
 * Runs the main looper until [done] holds, its clock moving [stepMs] a round (0: only what is due now), with a little
 * real time a round for the backend's answers (other threads); fails after [timeoutMs] of real time.
 */
fun waitFor(stepMs: Long = 0, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        if (stepMs == 0L) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not reached")
        Thread.sleep(10)
    }
}
