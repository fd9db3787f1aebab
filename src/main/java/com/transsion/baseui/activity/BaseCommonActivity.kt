/*
 * Base activity that builds and caches the view binding on first use, makes it the content in
 * onCreate, then runs initView, and stays registered with LifecycleReporter from onCreate to
 * onDestroy.
 */
package com.transsion.baseui.activity

import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import network.LifecycleReporter
import network.ReportSource

/**
 * Root of the app's activities: builds the page's view binding once ([createViewBinding]), shows
 * it ([initContentView]), then calls [initView]; it is told of network changes while alive.
 *
 * One binding serves every caller: [getViewBinding], [getBinding] and [binding] are the same
 * object.
 */
abstract class BaseCommonActivity<T : ViewBinding> : AppCompatActivity(), ReportSource {

    /**
     * Null until the first getViewBinding call, then kept for the activity's life.
     */
    private var viewBinding: T? = null

    /** Inflates the page's binding; called once, on first use. */
    abstract fun createViewBinding(): T

    /**
     * Later calls return the cached object, so initView and later code see the views that
     * initContentView put on screen.
     */
    fun getViewBinding(): T = viewBinding ?: createViewBinding().also { viewBinding = it }

    fun getBinding(): T = getViewBinding()

    // The JVM name keeps the property's getter apart from getBinding().
    @get:JvmName("binding")
    val binding: T
        get() = getViewBinding()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initContentView()
        initView(savedInstanceState)
        // Registered after initView, so the views exist before any network callback arrives.
        LifecycleReporter.register(this)
    }

    /** Shows the binding's root as the content; subclasses may wrap it in a shared layout. */
    open fun initContentView() {
        setContentView(getViewBinding().root)
    }

    /** Called once the content is shown. */
    open fun initView(savedInstanceState: Bundle?) {}

    /** The page's name in logs and reports. */
    open fun getPageName(): String = javaClass.simpleName

    override fun onConnected(network: Network, networkCapabilities: NetworkCapabilities) {}

    override fun onDisconnected() {}

    override fun onDestroy() {
        // Unregistered before super.onDestroy runs, mirroring the registration in onCreate.
        LifecycleReporter.unregister(this)
        super.onDestroy()
    }
}
