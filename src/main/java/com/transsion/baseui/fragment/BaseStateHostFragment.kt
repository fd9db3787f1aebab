/*
 * Fragment base that shows loading and no-network states as a child fragment in a container over
 * the content. showPageState records the state, sets the host's visibility, and swaps the child
 * only when the kind shown changes; the child reads its parent to wire retry, network settings and
 * focus-up.
 */
package com.transsion.baseui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import app.pagelog.LogViewConfig
import com.tn.lib.view.NoNetworkBigView

/**
 * A [BaseFragment] whose layout has a state host (a FragmentContainerView, [getStateHostId]) over
 * the content: [showPageState] shows a loading spinner or the no-network view there, or hides it
 * for the content. Retry calls [onRetry]; the no-network view's focus goes up to
 * [getFocusUpViewId].
 */
abstract class BaseStateHostFragment<T : ViewBinding> : BaseFragment<T>() {

    enum class PageState { LOADING, CONTENT, NETWORK_ERROR }

    /**
     * Updated on every showPageState call, even when the host view is missing or no transaction
     * runs.
     */
    private var pageState = PageState.CONTENT

    abstract fun getStateHostId(): Int

    /**
     * When this returns null, showPageState records the state and does nothing else.
     */
    abstract fun getStateHostView(): View?

    open fun getFocusUpViewId(): Int = View.NO_ID

    open fun onRetry() {}

    fun currentPageState(): PageState = pageState

    /** Whether the page is driven by the remote's D-pad, so the error view's retry button may take the focus. */
    open val isDpadEnabled: Boolean = false

    /** Moves the focus to the retry button while the no-network view is shown; false when it is not. */
    fun focusRetryButton(): Boolean {
        if (!isDpadEnabled || pageState != PageState.NETWORK_ERROR) return false
        // True only when a state view exists and takes the focus.
        return stateView()?.requestFocus() == true
    }

    /** Points the state view's focus-up at [getFocusUpViewId] again (the host's top view may have changed). */
    fun resetFocusId() {
        stateView()?.nextFocusUpId = getFocusUpViewId()
    }

    /** Reports the page shown (its start time is taken), e.g. when a hidden tab is shown again. */
    fun reportPageEnter() = onStatusResume()

    /** Reports the page hidden. */
    fun reportPageExit() = onStatusPause()

    /** The page's report config (start time, extras, load outcome). */
    fun getLogConfig(): LogViewConfig? = logViewConfig()

    /**
     * Looked up only while added, since childFragmentManager throws when the fragment is not
     * attached.
     */
    private fun stateView(): View? =
        if (isAdded) childFragmentManager.findFragmentById(getStateHostId())?.view else null

    fun showPageState(state: PageState) {
        pageState = state
        val host = getStateHostView() ?: return
        // Visibility is set before any other check, so the host follows the state even when the
        // child cannot be swapped.
        host.visibility = if (state == PageState.CONTENT) View.GONE else View.VISIBLE
        // CONTENT leaves the old child inside the hidden host; once state is saved, only the
        // host's visibility changes.
        if (state == PageState.CONTENT || !isAdded || childFragmentManager.isStateSaved) return
        // the same state again (a page's state flow emits on every change): the view shown stays, with its focus
        val shown = childFragmentManager.findFragmentById(getStateHostId()) as? StateFragment
        // Only the kind is compared: LOADING over a spinner returns here, while NETWORK_ERROR over
        // a spinner swaps it.
        if (shown != null && shown.isError() == (state == PageState.NETWORK_ERROR)) return
        // Committed at once, so the new child's view exists when this returns and focusRetryButton
        // or resetFocusId can find it.
        childFragmentManager.beginTransaction()
            .replace(getStateHostId(), StateFragment.newInstance(state == PageState.NETWORK_ERROR))
            .commitNowAllowingStateLoss()
    }

    /** The state shown in the host: a spinner, or the no-network view. */
    class StateFragment : Fragment() {
        fun isError() = arguments?.getBoolean(KEY_ERROR) == true

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // Null under any other parent: retry then does nothing, the settings call gets an
            // empty page name, and focus-up is NO_ID.
            val host = parentFragment as? BaseStateHostFragment<*>
            // Missing arguments or a false flag both give the spinner.
            if (arguments?.getBoolean(KEY_ERROR) != true) {
                return FrameLayout(requireContext()).apply {
                    addView(ProgressBar(context), FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
                }
            }
            return NoNetworkBigView(requireContext(), false).apply {
                retry { host?.onRetry() }
                goToSetting { report.NetworkStateHelper.openNetworkSettings(host?.getPageName().orEmpty()) }
                nextFocusUpId = host?.getFocusUpViewId() ?: View.NO_ID
            }
        }

        companion object {
            private const val KEY_ERROR = "error"
            fun newInstance(error: Boolean) = StateFragment().apply {
                arguments = Bundle().apply { putBoolean(KEY_ERROR, error) }
            }
        }
    }

    /** The page's name in logs and reports. */
    open fun getPageName(): String = javaClass.simpleName
}
