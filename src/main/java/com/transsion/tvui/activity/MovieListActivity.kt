/*
 * Hosts a MovieListFragment built from the injected matchId and fullScreen values and labelled
 * with a fixed title. The fragment is added only on a fresh start. DPAD_UP goes to whatever
 * BaseFragment sits in the container, and Back, from a key or any other route, finishes the
 * activity without asking the fragment.
 */
package com.transsion.tvui.activity

import android.os.Bundle
import android.view.KeyEvent
import app.binding.MovieListBinding
import com.therouter.TheRouter
import com.transsion.baseui.activity.BaseActivity
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvui.R
import com.transsion.tvui.fragment.MovieListFragment

class MovieListActivity : BaseActivity<MovieListBinding>() {

    @JvmField
    var matchId: String = ""

    @JvmField
    var fullScreen: Boolean = false

    override fun createViewBinding(): MovieListBinding {

        return MovieListBinding.inflate(layoutInflater)
    }

    override fun onCreateExtra(savedInstanceState: Bundle?) {
        TheRouter.inject(this)
        // On restore, the fragment manager has already recreated the fragment with its original
        // arguments, so the fields injected above go unused.
        if (savedInstanceState != null) return

        val fragment = MovieListFragment.newInstance(
            title = "Movie List",
            matchId = matchId,
            fullScreen = fullScreen
        )
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.movieListFragmentContainer,
                fragment,
                MovieListFragment::class.java.simpleName
            )
            .commit()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Any BaseFragment in the container is notified, and the event still continues to super
        // whatever it returns.
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            (supportFragmentManager.findFragmentById(R.id.movieListFragmentContainer) as? BaseFragment<*>)
                ?.handleDpadUp(event)
        }
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            // Back is consumed at key UP and finishes the activity directly, so the fragment's own
            // Back handling is never consulted.
            finish()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        finish()
    }
}
