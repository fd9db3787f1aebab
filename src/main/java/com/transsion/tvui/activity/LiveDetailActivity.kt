/*
 * Hosts a live match page whose player view, held by PlayerHolder, moves between the activity's
 * playerViewContainer and anchor views that callers pass in. Creation sets the player up in
 * playerViewContainer and adds LiveDetailFragment under its tag. switchToFullScreen hides that
 * fragment and pushes LiveFullScreenFragment onto the back stack, and switchToDetail pops it and
 * shows the detail fragment again. The fullScreen flag keeps those two calls paired, key events go
 * to the fullscreen fragment first, and destroying the activity releases the player.
 */
package com.transsion.tvui.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import app.binding.LiveDetailBinding
import com.therouter.TheRouter
import com.transsion.baseui.activity.BaseActivity
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvui.R
import com.transsion.tvui.fragment.LiveDetailFragment
import com.transsion.tvui.fragment.LiveFullScreenFragment
import logging.AppLogger as Logger

class LiveDetailActivity : BaseActivity<LiveDetailBinding>() {

    @JvmField
    var matchId: String = ""

    /**
     * Guard shared by switchToFullScreen and switchToDetail, so that a repeated call in the same
     * mode does nothing.
     */
    @JvmField
    var fullScreen: Boolean = false

    override fun createViewBinding(): LiveDetailBinding {
        return LiveDetailBinding.inflate(layoutInflater)
    }


    override fun onCreateExtra(savedInstanceState: Bundle?) {
        TheRouter.inject(this)
        Logger.info("LiveDetailActivity", "initView matchId=$matchId")

        // Runs on every creation, including recreation. It pairs with the release in onDestroy, so
        // each instance sets the player up again.
        attachPlayer()

        if (savedInstanceState == null) {
            val fragment = LiveDetailFragment.newInstance(matchId)
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, fragment, "LiveDetailFragment")
                .commitNow()
        }
    }

    private fun attachPlayer() {
        PlayerHolder.setupPlayerInContainer(this, binding.playerViewContainer)
    }

    /**
     * 将播放器 View 移动到目标容器。
     */
    fun moveToAnchor(anchor: ViewGroup) {
        PlayerHolder.moveViewTo(anchor)

    }

    fun moveToContainer(anchor: ViewGroup) {
        // Returns the player to the activity's own playerViewContainer, which is also where
        // fullscreen shows it.
        PlayerHolder.moveViewTo(binding.playerViewContainer)
    }

    /**
     * 重建播放器，成功后挂到目标容器。
     * @return 是否重建成功
     */
    fun recreatePlayerToAnchor(anchor: ViewGroup): Boolean {
        val recreated = PlayerHolder.recreatePlayer(
            this,
            binding.playerViewContainer,
            "live_detail_retry"
        )
        // The player is recreated inside playerViewContainer and moved to the anchor only on
        // success. The Boolean lets the caller react to a failure.
        if (recreated) {
            PlayerHolder.moveViewTo(anchor)
        }
        Logger.debug("LiveDetailActivity", "[TV_LIVE] recreate player to anchor, result=$recreated", false)
        return recreated
    }

    /**
     * 重建播放器到全屏容器。
     * @return 是否重建成功
     */
    fun recreatePlayerFullScreen(): Boolean {
        // Leaves the recreated player in playerViewContainer, because fullscreen uses that
        // container.
        val recreated = PlayerHolder.recreatePlayer(
            this,
            binding.playerViewContainer,
            "live_fullscreen_retry"
        )
        Logger.debug("LiveDetailActivity", "[TV_LIVE] recreate player to fullscreen, result=$recreated", false)
        return recreated
    }

    /**
     * 切换到全屏：移动播放器 + push LiveFullScreenFragment
     */
    fun switchToFullScreen(matchTitle: String) {
        if (fullScreen) {
            Logger.debug(
                "LiveDetailActivity",
                "[TV_LIVE] switch to fullscreen ignored, already in fullscreen mode",
                false
            )
            return
        }
        fullScreen = true
        // The player is moved back into the activity container before the detail page is hidden,
        // so the video stays visible in fullscreen.
        PlayerHolder.moveViewTo(binding.playerViewContainer)

        val fragment = LiveFullScreenFragment.newInstance(matchTitle)
        supportFragmentManager.beginTransaction()
            .hide(
                supportFragmentManager.findFragmentByTag("LiveDetailFragment") ?: return
            )
            .add(
                R.id.fragmentContainer,
                fragment,
                "LiveFullScreenFragment"
            )
            .addToBackStack(null)
            .commit()
        // Runs the commit at once, so LiveFullScreenFragment can be found by tag on the very next
        // key dispatch.
        supportFragmentManager.executePendingTransactions()
        Logger.debug("LiveDetailActivity", "[TV_LIVE] switch to fullscreen", false)
    }

    /**
     * 从全屏返回详情：pop LiveFullScreenFragment 并重新显示详情页
     */
    fun switchToDetail() {
        if (!fullScreen) return
        fullScreen = false
        // Synchronously reverses the fullscreen transaction and removes LiveFullScreenFragment
        // before the detail fragment is looked up.
        supportFragmentManager.popBackStackImmediate()
        val detailFragment = supportFragmentManager.findFragmentByTag("LiveDetailFragment")
        if (detailFragment != null) {
            supportFragmentManager.beginTransaction().show(detailFragment).commit()
        }

        Logger.debug("LiveDetailActivity", "[TV_LIVE] switch to detail", false)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The fullscreen fragment gets every key first; Back on the detail page is swallowed while
        // the page's play control is enabled.
        val fullScreenFragment = supportFragmentManager.findFragmentByTag("LiveFullScreenFragment")
        if (fullScreenFragment is LiveFullScreenFragment && fullScreenFragment.handleKeyEvent(event)) return true
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
            val detailFragment = supportFragmentManager.findFragmentByTag("LiveDetailFragment")
            // Only the DOWN half of Back is checked here. The UP half still goes to super.
            if (detailFragment is LiveDetailFragment && detailFragment.isPlayControlEnabled()) return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy on every destroy, including configuration changes, and
        // attachPlayer sets the player up again in the new instance.
        PlayerHolder.release()
        Logger.info("LiveDetailActivity", "[TV_LIVE] activity destroy, release player")
    }

    companion object
}
