/*
 * Hosts a content list screen. On a fresh start it passes the router-injected source fields to a
 * new ContentListFragment. Back is never offered to the fragment: both the key-up path and
 * onBackPressed simply finish the activity.
 */
package com.transsion.tvui.activity

import android.os.Bundle
import android.view.KeyEvent
import app.binding.ContentListBinding
import com.therouter.TheRouter
import com.transsion.baseui.activity.BaseActivity
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvui.R
import com.transsion.tvui.fragment.ContentListFragment

class ContentListActivity : BaseActivity<ContentListBinding>() {
    @JvmField
    var source: String = ""

    @JvmField
    var sourceSubjectId: String = ""

    @JvmField
    var sourceType: String = ""

    @JvmField
    var sourceTab: String = ""

    @JvmField
    var autoPlay: Boolean = false

    override fun onCreateExtra(savedInstanceState: Bundle?) {
        TheRouter.inject(this)
        // A blank source such as "" or "  " becomes "HOME". It is computed before the restore
        // check but only used when a new fragment is built.
        val normalizedSource = source.ifBlank { "HOME" }
        if (savedInstanceState != null) return
        // The title is always passed empty, and autoPlay maps to autoPlayOnEnter. The tag is the
        // fragment class's simple name.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.contentListFragmentContainer,
                ContentListFragment.newInstance(
                    title = "",
                    sourceEntrance = normalizedSource,
                    sourceSubjectId = sourceSubjectId,
                    sourceType = sourceType,
                    sourceTab = sourceTab,
                    autoPlayOnEnter = autoPlay
                ),
                ContentListFragment::class.java.simpleName
            )
            .commit()
    }

    override fun createViewBinding(): ContentListBinding = ContentListBinding.inflate(layoutInflater)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The fragment is looked up through the BaseFragment base type, so any BaseFragment in the
        // container gets D-pad up. The event still continues to super.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            (supportFragmentManager.findFragmentById(R.id.contentListFragmentContainer) as? BaseFragment<*>)
                ?.handleDpadUp(event)
        }
        // Back finishes at key up whatever the fragment's state; the key-down event falls through
        // to super.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        finish()
    }

    companion object
}
