/*
 * Keeps weak references to live activities, the one most recently created or resumed last, so the
 * top is known without keeping any activity alive.
 */
package com.transsion.baselib.report

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Knows the activity on top: the last one created, started or resumed that is not yet destroyed.
 * The Application registers it once with [register].
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    private val activities = ArrayList<WeakReference<Activity>>()

    @JvmStatic
    fun register(app: Application) {
        // Unregistering first keeps a repeated register call from adding the callbacks twice.
        app.unregisterActivityLifecycleCallbacks(this)
        app.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    fun getTopActivity(): Activity? {
        // Entries whose activity was collected are pruned first, so the result is the newest live
        // activity, or null when none remain.
        activities.removeAll { it.get() == null }
        return activities.lastOrNull()?.get()
    }

    private fun moveToTop(activity: Activity) {
        // Dropping the activity's old entry keeps each activity listed once, so resuming an older
        // one moves it to the end.
        activities.removeAll { it.get() == null || it.get() === activity }
        activities.add(WeakReference(activity))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = moveToTop(activity)
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) = moveToTop(activity)
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        activities.removeAll { it.get() == null || it.get() === activity }
    }
}
