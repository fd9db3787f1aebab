/*
 * Base fragment that holds the binding from onCreateView to onDestroyView, runs the setup hooks in
 * a fixed order in onViewCreated, and ties reporting and the first-visible hook to onResume and
 * onPause when not hidden. The report config is made once per fragment instance, so it outlives
 * view recreation.
 */
package com.transsion.baseui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.pagelog.LogViewConfig
import com.transsion.baselib.report.PageReportable

/**
 * Base of the app's fragments: inflates the binding ([createBinding]), sets up the views
 * ([setupViews], [bindViews], [initListeners], then [initData]), calls [onFirstVisible] and moves focus to
 * [getInitialFocusView] the first time the page is resumed while shown, and reports the page
 * while it is resumed and not hidden.
 *
 * The binding is there from onCreateView to onDestroyView: `binding` and `getBinding()` are null
 * outside that span.
 */
abstract class BaseFragment<T : ViewBinding> : Fragment(), PageReportable {

    private var viewBinding: T? = null
    /**
     * Never cleared, so onFirstVisible and the initial focus run once per fragment instance, not
     * again when the view is recreated.
     */
    private var firstVisibleDone = false
    /**
     * Built on first read from createReportPage and reused, so every report for this page uses one
     * config object.
     */
    private val reportPage by lazy { createReportPage() }

    // The JVM name keeps the property's getter apart from getBinding().
    @get:JvmName("binding")
    val binding: T?
        get() = viewBinding

    fun getBinding(): T? = viewBinding

    abstract fun createBinding(inflater: LayoutInflater): T

    open fun setupViews(view: View, savedInstanceState: Bundle?) {}

    open fun bindViews(view: View, savedInstanceState: Bundle?) {}

    open fun initData(view: View, savedInstanceState: Bundle?) {}

    /** Sets the views' click listeners; called after [bindViews]. */
    open fun initListeners() {}

    /** Called once, the first time the page is resumed while shown. */
    open fun onFirstVisible() {}

    /** The view that takes the focus when the page is first shown. */
    open fun getInitialFocusView(): View? = getDefaultFocusView()

    open fun getDefaultFocusView(): View? = null

    /** Sees each D-pad Up press the host activity gets before it dispatches it; true when handled. */
    open fun handleDpadUp(event: KeyEvent): Boolean = false

    open fun createReportPage(): LogViewConfig = PageReportable.buildReportInfo(this)

    override fun logViewConfig(): LogViewConfig? = reportPage

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Stored before the root is returned, so hooks called from onViewCreated can read binding.
        return createBinding(inflater).also { viewBinding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view, savedInstanceState)
        bindViews(view, savedInstanceState)
        initListeners()
        initData(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment neither reports nor counts as first visible; onPause checks isHidden
        // in the same way.
        if (isHidden) return
        onStatusResume()
        if (!firstVisibleDone) {
            firstVisibleDone = true
            onFirstVisible()
            // Posted to the view, so focus is requested on a later main-thread turn, after this
            // resume returns.
            getInitialFocusView()?.let { target -> target.post { target.requestFocus() } }
        }
    }

    override fun onPause() {
        super.onPause()
        if (!isHidden) onStatusPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment keeps no reference to the old views; binding is null until the
        // next onCreateView.
        viewBinding = null
    }
}
