package com.transsion.subroom.ad

import android.app.Activity

/**
 * The host handed to NativeWrapperAdView.bindNativeView for the splash ad; the ads stand-in's view asks nothing of it.
 */
class NativeAdBindCallback(@Suppress("UNUSED_PARAMETER") activity: Activity)
