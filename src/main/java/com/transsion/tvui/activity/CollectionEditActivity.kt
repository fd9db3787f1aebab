/*
 * Hosts the collection editing screen. It adds a CollectionEditFragment only on a fresh start and
 * forwards D-pad up key-down events to it. Back is offered to that fragment before the default
 * handling runs.
 */
package com.transsion.tvui.activity

import android.os.Bundle
import android.view.KeyEvent
import app.binding.CollectionEditBinding
import com.therouter.TheRouter
import com.transsion.baseui.activity.BaseActivity
import com.transsion.tvui.R
import com.transsion.tvui.fragment.CollectionEditFragment

class CollectionEditActivity : BaseActivity<CollectionEditBinding>() {

    override fun onCreateExtra(savedInstanceState: Bundle?) {
        TheRouter.inject(this)
        // On restore, the fragment manager recreates the earlier fragment, so adding another would
        // duplicate it.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.collectionEditFragmentContainer,
                CollectionEditFragment.newInstance(),
                "CollectionEditFragment"
            )
            .commit()
    }

    fun findCollectionEditFragment(): CollectionEditFragment? {
        return supportFragmentManager.findFragmentById(R.id.collectionEditFragmentContainer) as? CollectionEditFragment
    }

    override fun createViewBinding(): CollectionEditBinding = CollectionEditBinding.inflate(layoutInflater)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The fragment only observes the event; it still reaches super for focus movement.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            findCollectionEditFragment()?.handleDpadUp(event)
        }
        // Handled at key up. An unconsumed back calls the superclass back directly and reports the
        // event handled.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            val collectionFragment = findCollectionEditFragment()
            if (collectionFragment?.handleBackPressed() == true) return true
            super.onBackPressed()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Mirrors the key-up rule for back requests arriving outside dispatchKeyEvent.
     */
    override fun onBackPressed() {
        val collectionFragment = findCollectionEditFragment()
        if (collectionFragment?.handleBackPressed() == true) return
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object
}
