package com.transsion.tvui.ad

import android.content.Context
import android.widget.FrameLayout

/**
 * The host view handed to the ad SDK with a native ad's material ([HomeShelfAdManager] makes one per render and
 * passes it to NativeWrapperAdView.bindNativeView / simulatingClick).
 */
class AdHostView(context: Context) : FrameLayout(context)
