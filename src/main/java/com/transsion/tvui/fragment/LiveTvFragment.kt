/*
 * Shows the live TV page in a WebView made in onCreateView and destroyed in onDestroyView; remote
 * keys reach the page as JavaScript calls through handleNativeKey. The page comes from the
 * tv.live.url system property, or from the built-in HTML when that property is unset or blank.
 */
package com.transsion.tvui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Live TV 标签页：整页 H5。遥控器按键由 MainActivity.dispatchKeyEvent 转给 [handleNativeKey]，
 * 再以 `window.onNativeKey(keyCode)` 交给页面处理（数字键换台、返回等）。
 */
class LiveTvFragment : Fragment() {

    private var webView: WebView? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            isFocusable = true
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            val url = System.getProperty(URL_PROPERTY)
            // The built-in page is loaded from the string with a null base URL, so it needs no
            // network.
            if (url.isNullOrBlank()) loadDataWithBaseURL(null, DEFAULT_PAGE, "text/html", "utf-8", null) else loadUrl(url)
            webView = this
        }

    override fun onDestroyView() {
        // The reference is cleared after destroy, so handleNativeKey and getWebView then see null
        // rather than a destroyed view.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    fun getWebView(): WebView? = webView

    /** Hands a remote key (its Android key code) to the page. */
    fun handleNativeKey(keyCode: Int) {
        // The guard makes the call do nothing on a page without window.onNativeKey; the script's
        // result is ignored.
        webView?.evaluateJavascript("window.onNativeKey && window.onNativeKey($keyCode)", null)
    }

    companion object {
        /** A setting (system property) naming the live TV page; without it the built-in page is shown. */
        const val URL_PROPERTY = "tv.live.url"

        private const val DEFAULT_PAGE =
            "<html><body style='background:#101114;color:#fff;font-family:sans-serif;padding:48px'>" +
                "<h1>Live TV</h1><p id='key'>Use the remote: digits choose a channel.</p>" +
                "<script>window.onNativeKey=function(k){document.getElementById('key').innerText='Key '+k;};</script>" +
                "</body></html>"
    }
}
