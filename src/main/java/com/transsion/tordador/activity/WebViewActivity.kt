/*
 * Shows a web page whose address and title come from the "webUrl" and "webTitle" intent extras.
 * onCreate wraps the base creation and finishes the activity if it throws, so onCreateExtra
 * returns early once the activity is finishing. onCreateExtra sets up the back button, configures
 * the WebView through configureWebView and loads the address. onDestroy empties and then destroys
 * the WebView, and the two nested clients only log.
 */
package com.transsion.tordador.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.transsion.baseui.activity.BaseActivity
import logging.AppLogger
import pk.WebViewBinding

class WebViewActivity : BaseActivity<WebViewBinding>() {
    override fun createViewBinding(): WebViewBinding = WebViewBinding.inflate(layoutInflater)

    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView() {
        val webView = getViewBinding().webView
        webView.setBackgroundColor(android.graphics.Color.WHITE)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        webView.webViewClient = WebPageClient()
        webView.webChromeClient = WebProgressClient()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            AppLogger.i("WebViewActivity", "WebView inflate failed: ${e.message}", false)
            // Finishing here makes isFinishing true, which stops onCreateExtra from touching views
            // that may not exist.
            finish()
        }
    }

    override fun onDestroy() {
        val webView = getViewBinding().webView
        // Loading empty HTML clears the current page before destroy runs, and destroy is posted so
        // it runs after this call returns.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webView.clearHistory()
        webView.post(webView::destroy)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the whole page and does not step back through the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreateExtra(savedInstanceState: Bundle?) {
        if (isFinishing) {
            return
        }
        val title = intent.getStringExtra("webTitle").orEmpty()
        val url = intent.getStringExtra("webUrl").orEmpty()
        val binding = getViewBinding()

        binding.title.text = title
        // The title text is set but never shown.
        binding.title.visibility = View.GONE
        binding.backButton.isSelected = false
        binding.backButton.setOnClickListener { finish() }
        // The selected state follows focus, so the button looks selected only while it has focus.
        binding.backButton.setOnFocusChangeListener { view, hasFocus -> view.isSelected = hasFocus }
        configureWebView()

        // A missing or blank URL loads nothing and leaves the view empty.
        if (url.isNotBlank()) {
            AppLogger.debug("WebViewActivity", "loadUrl: $url", false)
            binding.webView.loadUrl(url)
        }

        // Posting delays the focus request until the view has been laid out.
        binding.webView.post {
            binding.webView.requestFocus()
        }
    }

    companion object


    class WebPageClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            AppLogger.debug("WebViewActivity", "onPageFinished: $url", false)
        }

        /**
         * Returning false lets the WebView load every link itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false
    }

    class WebProgressClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            AppLogger.debug("WebViewActivity", "onProgressChanged: $newProgress", false)
        }

    }
}
