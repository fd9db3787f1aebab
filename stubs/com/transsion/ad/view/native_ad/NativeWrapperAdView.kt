package com.transsion.ad.view.native_ad

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.wrapperad.WrapperAdProvider

/**
 * Stand-in for the ad SDK's native ad view (ads stand-in, see stubs/README.md): draws the house ad as plain text on
 * a solid panel ("Ad" tag, title, description, button word). A click opens the ad's H5 page: first offered to
 * [WrapperAdProvider]'s interceptor, else handed to the system as a VIEW intent.
 */
class NativeWrapperAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val text = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 16f
        gravity = Gravity.CENTER_VERTICAL
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    init {
        setBackgroundColor(Color.rgb(0x2A, 0x3B, 0x55))
        addView(text, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun bindNativeView(manager: BiddingNativeManager?, host: Any?, bean: BiddingIntermediateMaterialBean?) {
        if (bean == null) return
        text.text = "Ad · ${bean.title}\n${bean.description}\n[ ${bean.buttonText} ]"
        setOnClickListener { simulatingClick(bean, host) }
        manager?.onShown(bean)
    }

    fun simulatingClick(bean: BiddingIntermediateMaterialBean?, host: Any?) {
        val url = bean?.h5Url ?: return
        if (WrapperAdProvider.h5ClickInterceptor?.invoke(url, null) == true) return
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
