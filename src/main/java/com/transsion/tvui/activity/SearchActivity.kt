/*
 * Hosts SearchFragment and passes remote input to it. Back is offered to the fragment first and
 * otherwise runs the default back behaviour through debouncer. Key-down events that no view takes
 * go to the fragment's onTypedKey. The window settings keep the on-screen keyboard away, so typed
 * text arrives only as key events.
 */
package com.transsion.tvui.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import app.binding.SearchBinding
import com.transsion.baseui.activity.BaseActivity
import com.transsion.baseui.util.Debouncer
import com.transsion.tvui.R
import com.transsion.tvui.fragment.SearchFragment

/**
 * 搜索 Activity：仅负责宿主 + 挂载 SearchFragment
 */
class SearchActivity : BaseActivity<SearchBinding>() {
    @JvmField
    val debouncer: Debouncer = Debouncer()

    fun getSearchFragment(): SearchFragment? =
        supportFragmentManager.findFragmentById(R.id.searchFragmentContainer) as? SearchFragment

    private fun handleBack() {
        // The lambda calls the inherited onBackPressed and not the override, so the fragment is
        // not asked again. The debouncer decides when and how often the call actually runs.
        debouncer.execute { super.onBackPressed() }
    }

    override fun createViewBinding(): SearchBinding =
        SearchBinding.inflate(layoutInflater)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            getSearchFragment()?.handleDpadUp(event)
        }
        // Handled at UP and consumed, so super's Back handling never sees this UP. onBackPressed
        // applies the same rule for Back from other routes.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (getSearchFragment()?.handleBackPressed() == true) {
                return true
            }
            handleBack()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /** Keys no view took: characters typed on a remote or keyboard go into the search text. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        getSearchFragment()?.onTypedKey(event) == true || super.onKeyDown(keyCode, event)

    override fun onBackPressed() {
        if (getSearchFragment()?.handleBackPressed() == true) {
            return
        }
        handleBack()
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so that a back action the debouncer still holds is
        // dropped.
        debouncer.cancel()
        super.onDestroy()
    }

    override fun onCreateExtra(savedInstanceState: Bundle?) {
        // Always-hidden soft input plus FLAG_ALT_FOCUSABLE_IM on a focusable window keeps the
        // window out of contact with the input method. Characters then reach onKeyDown as plain
        // key events.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.searchFragmentContainer, SearchFragment.newInstance())
            .commit()
    }
}
