package com.transsion.tvdata

import bff.BffServer
import org.robolectric.RuntimeEnvironment

/** Shared test helper: starts the backend stand-in (once a JVM) and readies TvServiceLocator. */
object TestBackend {
    fun start(): BffServer = BffServer.ensureStarted().also { TvServiceLocator.init(RuntimeEnvironment.getApplication()) }
}
