/*
 * Hosts one HistoryFragment and routes remote keys to it. On creation the router fills source and
 * sourceSubjectId, which are only logged, and the fragment is added unless saved state is being
 * restored. Back goes to the fragment's handleBackPressed first, and falls through to the default
 * behaviour only when that returns false.
 */
package com.transsion.tvui.activity

import android.os.Bundle
import android.view.KeyEvent
import app.binding.HistoryBinding
import com.therouter.TheRouter
import com.transsion.baseui.activity.BaseActivity
import com.transsion.tvui.R
import com.transsion.tvui.fragment.HistoryFragment
import logging.AppLogger as Logger

class HistoryActivity : BaseActivity<HistoryBinding>() {

    @JvmField
    var source: String = ""
    @JvmField
    var sourceSubjectId: String = ""

    /**
     * Calls the inherited onBackPressed directly and skips the override below, so a fragment that
     * has already declined Back is not asked a second time.
     */
    private fun superOnBackPressed() = super.onBackPressed()

    fun getHistoryFragment(): HistoryFragment? =
        supportFragmentManager.findFragmentById(R.id.historyFragmentContainer) as? HistoryFragment

    override fun createViewBinding(): HistoryBinding =
        HistoryBinding.inflate(layoutInflater)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // The fragment only observes DPAD_UP here: its result is ignored and the event still
            // reaches super below.
            getHistoryFragment()?.handleDpadUp(event)
        }
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (getHistoryFragment()?.handleBackPressed() == true) return true
            superOnBackPressed()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        val fragment = getHistoryFragment()
        if (fragment?.handleBackPressed() == true) return
        superOnBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateExtra(savedInstanceState: Bundle?) {
        TheRouter.inject(this)
        Logger.info("HistoryActivity", "打开历史页: source=$source, sourceSubjectId=$sourceSubjectId")
        // When state is restored, the fragment manager brings back the existing fragment, so
        // adding a new one here would stack a duplicate in the container.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.historyFragmentContainer, HistoryFragment.newInstance(), "HistoryFragment")
            .commit()
    }

    companion object
}
