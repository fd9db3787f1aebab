/*
 * Logs each load error that the four-argument WebView callback reports as a warning under the
 * popup's tag, with the error code and failing URL.
 */
package com.transsion.tvui.ad

import android.webkit.WebView
import android.webkit.WebViewClient
import logging.AppLogger

class ErrorLoggingWebViewClient : WebViewClient() {
    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String,
    ) {
        AppLogger.warn(
            "HomeShelfAdPopupDialogFragment",
            "WebView 加载失败: errorCode=$errorCode, url=$failingUrl",
            false
        )
    }
}
