/*
 * Hosts SearchFragment with the same soft-input window setup as the search page. Back, from the
 * key or any other route, always goes straight to the debounced default behaviour without asking
 * the fragment. DPAD_UP is passed to the fragment and still continues to super.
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
 * 搜索预览 Activity：挂载 SearchFragment。
 */
class SearchRtlPreviewActivity : BaseActivity<SearchBinding>() {

    @JvmField
    val debouncer: Debouncer = Debouncer()

    override fun createViewBinding(): SearchBinding = SearchBinding.inflate(layoutInflater)

    override fun onCreateExtra(savedInstanceState: Bundle?) {
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        // Skipped on restore, because the fragment manager recreates the existing SearchFragment.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.searchFragmentContainer, SearchFragment.newInstance())
            .commit()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            (supportFragmentManager.findFragmentById(R.id.searchFragmentContainer) as? SearchFragment)
                ?.handleDpadUp(event)
        }
        // Consumed at UP, so super never sees this UP. SearchFragment.handleBackPressed is not
        // consulted here.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            handleBack()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        handleBack()
    }

    override fun onDestroy() {
        debouncer.cancel()
        super.onDestroy()
    }

    private fun handleBack() {
        // super refers to the inherited onBackPressed, so this call cannot loop back into the
        // override above.
        debouncer.execute { super.onBackPressed() }
    }
}
