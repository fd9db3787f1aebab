/*
 * Wraps a subclass's view binding in a shared layout that holds a content frame, a state frame and
 * a progress bar, and fills the state frame with a no-network view when there is no connection.
 * onCreate runs initBeforeCreate and, if monitoring is enabled, registers with LifecycleReporter;
 * onDestroy unregisters under the same check. onViewCreated calls initView, onViewReady,
 * initEvents, initData and onAfterViewCreated in that order. When a connection arrives, the state
 * view is hidden and loadData runs again.
 */
package com.transsion.baseui.fragment

import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.tn.lib.view.NoNetworkBigView
import com.transsion.baselib.report.PageReportable
import com.transsion.baseui.R
import network.LifecycleReporter
import network.ReportSource
import app.pagelog.LogViewConfig
import report.NetworkStateHelper

abstract class PageStatusFragment<T : ViewBinding> : Fragment(), PageReportable, ReportSource {
    /**
     * Assigned in onCreateView from createBinding and null before that.
     */
    protected var binding: T? = null
    /**
     * Null until onCreateView, so hideStateView and showNoNetworkView do nothing before then.
     */
    private var stateContainer: FrameLayout? = null
    private var progressBar: ProgressBar? = null

    open fun initBeforeCreate() {}

    open fun isNetworkMonitorEnabled() = true

    protected abstract fun createBinding(inflater: LayoutInflater): T

    abstract fun initView()
    abstract fun initEvents()
    abstract fun initData()
    abstract fun loadData()

    open fun onViewReady(view: View, savedInstanceState: Bundle?) {}

    open fun shouldShowStateView(): Boolean = true

    open fun showsTitle() = true

    open fun onAfterViewCreated(){}
    override fun onStatusPause(){ super.onStatusPause() }
    override fun onStatusResume(){ super.onStatusResume() }

    /**
     * createStatusHelper runs at most once, on the first logViewConfig call, and every later call
     * returns the same result, including null.
     */
    private val statusLazy = lazy { createStatusHelper() }

    fun hideStateView() {
        stateContainer?.visibility = View.GONE
    }

    fun showNoNetworkView(isShowTitleLayout: Boolean = true) {
        // Returns early when detached, because createNoNetworkView calls requireContext, which
        // throws without a context.
        if (context == null) return
        stateContainer?.run {
            // Clearing first means repeated calls replace the no-network view instead of stacking
            // copies.
            removeAllViews()
            visibility = View.VISIBLE
            // The title flag only reaches a NoNetworkBigView, so an override that returns another
            // view type ignores it.
            val noNetworkView = createNoNetworkView().apply { (this as? NoNetworkBigView)?.showTitle(isShowTitleLayout) }
            addView(noNetworkView)
        }
    }

    open fun createNoNetworkView(): View {
        // Each report is sent only when logViewConfig gives a non-null pageName; the show report
        // fires as soon as the view is built, even before it is added.
        return NoNetworkBigView(requireContext(), showsTitle()).apply {
            retry {
                loadData()
                logViewConfig()?.pageName?.let { it1 -> NetworkStateHelper.reportRetry(it1) }
            }
            goToSetting {
                logViewConfig()?.pageName?.let { it2 -> NetworkStateHelper.reportGoToSetting(it2) }
            }
            logViewConfig()?.pageName?.let { it3 -> NetworkStateHelper.reportShow(it3) }
        }
    }

    companion object {}

    override fun createStatusHelper(): LogViewConfig? {
        return super.createStatusHelper()
    }

    override fun logViewConfig(): LogViewConfig? {
        return statusLazy.value
    }

    open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBeforeCreate()
        // onDestroy checks this flag again, so it must return the same value both times or
        // registration and unregistration will not match.
        if (isNetworkMonitorEnabled()) {
            LifecycleReporter.register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val contentView = inflater.inflate(R.layout.fragment_default_base_layout, container, false)
        // The binding is created without a parent, and its root is added to flContent on the next
        // line.
        binding = createBinding(inflater)
        contentView?.findViewById<FrameLayout>(R.id.flContent)?.addView(binding?.root)
        val flStateView = contentView?.findViewById<FrameLayout>(R.id.flStateView)
        flStateView?.let { stateContainer ->
            if (shouldShowStateView() && !LifecycleReporter.isConnected()) {
                stateContainer.visibility = View.VISIBLE
                stateContainer.addView(createNoNetworkView())
            }
        }
        stateContainer = flStateView
        progressBar = contentView?.findViewById(R.id.progressBar)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        onViewReady(view, savedInstanceState)
        initEvents()
        initData()
        onAfterViewCreated()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isNetworkMonitorEnabled()) {
            LifecycleReporter.unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending no-network task queued on the binding root, so it cannot run after the
        // view is gone.
        binding?.root?.removeCallbacks(showNoNetworkTask)
        showNoNetworkTask = null
    }

    override fun onResume() {
        super.onResume()
        onStatusResume()
    }

    override fun onPause() {
        super.onPause()
        // A hidden fragment skips onStatusPause.
        if(!isHidden){
            onStatusPause()
        }
    }

    // Network is back: drop the state view and reload the page.
    override fun onConnected(network: Network, networkCapabilities: NetworkCapabilities) {
        // Waits until the lifecycle is at least CREATED; runCatching swallows any exception from
        // loadData.
        lifecycleScope.launchWhenCreated {
            hideStateView()
            runCatching { loadData() }
        }
    }

     private var showNoNetworkTask:Runnable? = Runnable{
        showNoNetworkView()
    }

    /**
     * A disconnect does nothing here; within this class the no-network view appears only at view
     * creation or through showNoNetworkView.
     */
    override fun onDisconnected() {

    }

}
