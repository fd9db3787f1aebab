/*
 * Hosts the collection screen. Router injection fills the two source fields, which are logged, and
 * on a fresh start a CollectionFragment is placed in the container. Key handling sends D-pad up
 * presses to that fragment. Back is offered to the fragment first, on both the key-up path and
 * onBackPressed.
 */
package com.transsion.tvui.activity

import android.os.Bundle
import android.view.KeyEvent
import app.binding.CollectionBinding
import com.therouter.TheRouter
import com.transsion.baseui.activity.BaseActivity
import com.transsion.tvui.R
import com.transsion.tvui.fragment.CollectionFragment
import logging.AppLogger

class CollectionActivity : BaseActivity<CollectionBinding>() {

    /**
     * 从哪个页面来
     */
    @JvmField
    var source: String = ""

    /**
     * 从哪个专题来
     */
    @JvmField
    var sourceSubjectId: String = ""

    override fun onCreateExtra(savedInstanceState: Bundle?) {
        TheRouter.inject(this)
        AppLogger.log("CollectionActivity", "打开收藏页: source=$source, sourceSubjectId=$sourceSubjectId", false)

        // When restoring, the fragment manager brings back the earlier fragment. Replacing again
        // here would build a second instance and drop its state.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.collectionFragmentContainer, CollectionFragment.newInstance(), "CollectionFragment")
            .commit()
    }

    fun findCollectionFragment(): CollectionFragment? {
        // Returns null if the container is empty or holds a fragment of another type.
        return supportFragmentManager.findFragmentById(R.id.collectionFragmentContainer) as? CollectionFragment
    }

    override fun createViewBinding(): CollectionBinding = CollectionBinding.inflate(layoutInflater)

    /**
     * 分发按键事件
     * - DPAD_UP：交给 Fragment 处理。
     * - 返回键：先由 Fragment 消费，未消费时执行默认返回。
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // D-pad up is forwarded on key down but not consumed, so execution goes on to super and
        // normal focus movement still happens.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            findCollectionFragment()?.handleDpadUp(event)
        }
        // Back is acted on at key up only. If the fragment does not consume it, the superclass
        // back runs directly, bypassing this class's override, and the event is reported handled.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            val collectionFragment = findCollectionFragment()
            if (collectionFragment?.handleBackPressed() == true) return true
            super.onBackPressed()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Same consume-first rule for back requests that do not pass through dispatchKeyEvent.
     */
    override fun onBackPressed() {
        val collectionFragment = findCollectionFragment()
        if (collectionFragment?.handleBackPressed() == true) return
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object
}
