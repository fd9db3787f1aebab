/*
 * Observes a lifecycle and marks the current floating music item as foreground on start and
 * background on stop; on stop it also tells MusicReport. The other callbacks only call the
 * defaults.
 */
package com.transsion.baseui.music

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

object MusicAppLifeObserver : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        MusicFloatManager.instance.currentItem?.isInBackground = false
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Without a current item only the report runs.
        MusicFloatManager.instance.currentItem?.isInBackground = true
        MusicReport.onAppStop()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

}
