/*
 * Hosts one HistoryEditFragment in historyEditFragmentContainer and routes remote keys to it.
 * After the router injects source and sourceSubjectId and they are logged, the fragment is added,
 * but only on a fresh start. Back is offered to the fragment before the activity's default
 * handling, and DPAD_UP is passed to the fragment without being consumed.
 */
package com.transsion.tvui.activity

import android.os.Bundle
import android.view.KeyEvent
import app.binding.HistoryEditBinding
import com.therouter.TheRouter
import com.transsion.baseui.activity.BaseActivity
import com.transsion.tvui.R
import com.transsion.tvui.fragment.HistoryEditFragment
import logging.AppLogger as Logger

class HistoryEditActivity : BaseActivity<HistoryEditBinding>() {

    @JvmField
    var source: String = ""

    @JvmField
    var sourceSubjectId: String = ""

    /**
     * Calling this rather than onBackPressed() avoids the override below, which would ask the
     * fragment to handle Back again.
     */
    private fun superOnBackPressed() = super.onBackPressed()

    fun getHistoryEditFragment(): HistoryEditFragment? =
        supportFragmentManager.findFragmentById(R.id.historyEditFragmentContainer) as? HistoryEditFragment

    override fun createViewBinding(): HistoryEditBinding =
        HistoryEditBinding.inflate(layoutInflater)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            getHistoryEditFragment()?.handleDpadUp(event)
        }
        // Back is acted on at key UP and returns true, so super never receives that UP. The
        // onBackPressed override applies the same fragment-first rule to Back that arrives by
        // other routes.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            if (getHistoryEditFragment()?.handleBackPressed() == true) return true
            superOnBackPressed()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        val fragment = getHistoryEditFragment()
        if (fragment?.handleBackPressed() == true) return
        superOnBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateExtra(savedInstanceState: Bundle?) {
        TheRouter.inject(this)
        Logger.info("HistoryActivity", "打开历史页: source=$source, sourceSubjectId=$sourceSubjectId")
        // A restored fragment manager already holds the fragment, so the transaction runs only on
        // a fresh start.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.historyEditFragmentContainer,
                HistoryEditFragment.newInstance(),
                "HistoryEditFragment"
            )
            .commit()
    }

    companion object
}
