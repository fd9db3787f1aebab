package com.transsion.subroom.ad

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The host handed to NativeWrapperAdView.bindNativeView for the splash ad: it keeps the splash activity weakly, so
 * the ad view holds no finished activity.
 */
class NativeAdBindCallback(activity: Activity) {
    private val activityRef = WeakReference(activity)
}
