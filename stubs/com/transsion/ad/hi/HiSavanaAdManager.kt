package com.transsion.ad.hi

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Stand-in for the HiSavana ad SDK's init (ads stand-in, see stubs/README.md). [init] marks the SDK ready on the
 * next main-loop turn and then tells the listeners waiting for it.
 */
object HiSavanaAdManager {
    private val listeners = mutableListOf<AdInitListener>()
    private var initialized = false

    fun init(context: Context) {
        Handler(Looper.getMainLooper()).post {
            initialized = true
            listeners.toList().forEach { it.onInitialized() }
            listeners.clear()
        }
    }

    fun isInitialized(): Boolean = initialized

    fun addInitListener(listener: AdInitListener) {
        if (initialized) listener.onInitialized() else listeners.add(listener)
    }

    fun removeInitListener(listener: AdInitListener) {
        listeners.remove(listener)
    }
}
