/*
 * Template activity that runs subclass setup hooks in a fixed order during onCreate and runs the
 * online-only hook only when LifecycleReporter reports a connection. initContentView puts the
 * binding inside a shared layout. If the page is offline and the subclass allows it, a no-network
 * view is shown there, with retry and settings actions. When a connection arrives, onConnected
 * hides that view and calls loadData again. The activity also reports page resume and pause and
 * wraps its context in the app locale.
 */
package com.transsion.baseui.activity

import android.content.Context
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.tn.lib.view.NoNetworkBigView
import com.transsion.baselib.locale.LocaleManager
import com.transsion.baselib.report.PageReportable
import com.transsion.baseui.R
import fj.DeviceChecker
import network.LifecycleReporter
import report.NetworkStateHelper
import app.pagelog.LogViewConfig
import androidx.viewbinding.ViewBinding

abstract class BaseNewActivity<T : ViewBinding> : BaseMusicFloatActivity<T>(),
    PageReportable {

    private val reportInfoLazy = kotlin.lazy {
        createReportInfo()
    }

    override val reportInfo: LogViewConfig
        get() = reportInfoLazy.value

    protected var rootView: FrameLayout? = null
    private var stateView: FrameLayout? = null

    private var progressBar: ProgressBar? = null

    abstract fun initData()
    abstract fun initViews()
    abstract fun initEvents()
    abstract fun initOnlineFeatures()

    abstract fun loadData()
    abstract fun getTitleText(): String

    /**
     * Runs in this order: hardware layer, initData, initViews, initEvents, initOnlineFeatures only
     * if online, then onInitView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableHardwareLayer()
        initData()
        initViews()
        initEvents()
        if (LifecycleReporter.isOnline()) {
            // This is checked only once; onConnected later reloads data but does not call
            // initOnlineFeatures.
            initOnlineFeatures()
        }
        onInitView()
    }

    open fun onInitView() {}

    override fun onResume() {
        super.onResume()
        PageReportable.onResumed(this)
    }

    override fun onDisconnected() {
        super.onDisconnected()
    }

    override fun onPause() {
        super.onPause()
        PageReportable.onPaused(this)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    open fun createReportInfo(): LogViewConfig {
        return PageReportable.buildReportInfo(this)
    }

    /**
     * Retry calls loadData and then asks NetworkStateHelper to check the network for this page;
     * register runs each time a view is created.
     */
    open fun createNoNetworkView(): View {
        val view = NoNetworkBigView(this)
        view.showTitle(true, getTitleText())
        view.retry {
            loadData()
            NetworkStateHelper.checkNetwork(getPageName())
        }
        view.goToSetting {
            NetworkStateHelper.openNetworkSettings(getPageName())
        }
        NetworkStateHelper.register(getPageName())
        return view
    }

    /**
     * Unlike BaseActivity there is no subclass opt-out here; only the DeviceChecker result
     * decides.
     */
    private fun enableHardwareLayer() {
        if (!DeviceChecker.isSupported()) {
            return
        }
        val window = this.window
        window?.decorView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    override fun initContentView() {
        setContentView(R.layout.default_base_layout)
        // Stays null if the layout lacks llRootView.
        rootView = findViewById(R.id.llRootView)
        findViewById<FrameLayout>(R.id.flContent)?.addView(getViewBinding().root)
        // The container is kept even when it stays hidden, so hideStateView can act on it; it
        // receives the no-network view only when the page is offline and shouldShowNoNetworkView
        // allows it.
        stateView = findViewById<FrameLayout>(R.id.flStateView)?.apply {
            if (shouldShowNoNetworkView() && !LifecycleReporter.isOnline()) {
                visibility = View.VISIBLE
                addView(createNoNetworkView())
            }
        }
        progressBar = findViewById(R.id.progressBar)
    }

    open fun shouldShowNoNetworkView(): Boolean = true


    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            val config = LocaleManager
            super.attachBaseContext(
                config.wrapContext(
                    newBase, config.getLocale().tag
                )
            )
        } else super.attachBaseContext(newBase)
    }

    override fun onConnected(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onConnected(network, networkCapabilities)
        // The block waits until the lifecycle is at least CREATED. runCatching discards any
        // exception thrown by loadData.
        lifecycleScope.launchWhenCreated {
            hideStateView()
            runCatching {
                loadData()
            }
        }
    }

    fun hideStateView() {
        // GONE leaves the no-network view attached but hides it, and the space it took is freed.
        stateView?.visibility = View.GONE
    }
}
