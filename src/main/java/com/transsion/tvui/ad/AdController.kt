/*
 * Shows SDK native ad material over the detail player as either a pre-roll or a pause ad, and mode
 * allows only one at a time. attach starts a preload whose listener keeps the latest material.
 * show builds a panel only when that material is ready; otherwise it starts another load and
 * returns false. All teardown goes through removeAd, which also clears both close callbacks, so
 * callers store theirs only after show succeeds. A main-looper handler drives the pre-roll
 * countdown, and layoutAd places the panel.
 */
package com.transsion.tvui.ad

import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.binding.DetailPlayerBinding
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.ad.view.native_ad.NativeWrapperAdView
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvui.R
import kotlinx.coroutines.launch
import listener.BiddingAdListener
import logging.AppLogger

/**
 * 详情播放页的广告（素材来自广告 SDK）：
 * - 前贴广告：非会员起播前盖在播放器上，倒计时 [PRE_ROLL_SECONDS] 秒后结束（[SKIP_AFTER_SECONDS] 秒后可按返回跳过）；
 * - 暂停广告：暂停时盖在播放器上（全屏时铺满），关闭后恢复播放。
 * 会员不出广告。广告视图放在 [DetailPlayerBinding.adContainer] 里，位置跟随播放器窗口。
 */
class AdController(private val binding: DetailPlayerBinding) {

    private enum class Mode { NONE, PRE_ROLL, PAUSE }

    private var mode = Mode.NONE
    private var activity: FragmentActivity? = null
    /**
     * Invoked when the countdown reaches zero; the tick does not remove the ad itself.
     */
    private var onEnd: (() -> Unit)? = null
    private var onPreRollClosed: (() -> Unit)? = null
    private var onPauseAdHidden: (() -> Unit)? = null
    private var manager: BiddingNativeManager? = null
    /**
     * Latest material from the SDK listener. show never clears it, so one material is reused for
     * every later ad until a new load replaces it.
     */
    private var material: BiddingIntermediateMaterialBean? = null
    private var adView: View? = null
    private var hintView: TextView? = null
    /**
     * True from the start of preload until loadAd returns; show checks it so a missing material
     * does not start a second load.
     */
    private var loading = false
    private var fullScreen = false
    private var countdown = 0
    private val playerWindow = Rect()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Example: showAd sets countdown to 5 and posts the first tick after one second. The ticks
     * lower it to 4, 3, 2 and 1 and repost, and the fifth tick reaches 0 and calls onEnd without
     * reposting.
     */
    private val countdownTick = object : Runnable {
        override fun run() {
            countdown--
            if (countdown <= 0) {
                // 倒计时结束：交给宿主结束广告播放
                onEnd?.invoke()
                return
            }
            updateHint()
            handler.postDelayed(this, 1000L)
        }
    }

    /**
     * Must run before showAdOverlay, which returns false while activity is null; the preload
     * started here gives showAd a chance to find material ready.
     */
    fun attach(activity: FragmentActivity, onEnd: () -> Unit) {
        this.activity = activity
        this.onEnd = onEnd
        preload(activity)
    }

    /** 前贴广告；会员、已有广告或素材加载失败时直接回调关闭。 */
    fun showAd(activity: FragmentActivity, onShowing: (() -> Unit)?, onClosed: () -> Unit) {
        // show is last in the chain, so it builds a panel or starts a preload only for a non-VIP
        // user with no ad up; any refusal calls onClosed at once.
        if (TvServiceLocator.isVip() || mode != Mode.NONE || !show(activity, Mode.PRE_ROLL, "")) {
            onClosed()
            return
        }
        // Stored only after show, because show calls removeAd, which clears this callback.
        onPreRollClosed = onClosed
        countdown = PRE_ROLL_SECONDS
        updateHint()
        onShowing?.invoke()
        handler.postDelayed(countdownTick, 1000L)
    }

    /** 暂停广告；会员或没有素材时返回 false（保持原暂停视图）。 */
    fun showAdOverlay(title: String, onHide: () -> Unit, reloadAd: Boolean): Boolean {
        val host = activity ?: return false
        // Without reloadAd, a pause ad already up is kept and only its hide callback is replaced.
        if (mode == Mode.PAUSE && !reloadAd) {
            onPauseAdHidden = onHide
            return true
        }
        if (TvServiceLocator.isVip() || mode == Mode.PRE_ROLL || !show(host, Mode.PAUSE, title)) return false
        onPauseAdHidden = onHide
        return true
    }

    /** 把（半屏的）暂停广告带进全屏；没有暂停广告时新展示一个。 */
    fun showAdCard(title: String, onHide: () -> Unit, onAnimEnd: () -> Unit) {
        // Set before showAdOverlay so a panel built by show already fills the container; it stays
        // true even when no ad is shown.
        fullScreen = true
        if (!showAdOverlay(title, onHide, false)) return
        // Needed when showAdOverlay kept an existing pause ad, since show and its layoutAd did not
        // run then.
        layoutAd()
        onAnimEnd()
    }

    fun isAdShowing(): Boolean = mode == Mode.PRE_ROLL

    /**
     * Elapsed seconds are PRE_ROLL_SECONDS minus countdown. With 5 and 3, the pre-roll becomes
     * skippable once countdown drops to 2, after the third tick.
     */
    fun isPreRollSkippable(): Boolean = mode == Mode.PRE_ROLL && PRE_ROLL_SECONDS - countdown >= SKIP_AFTER_SECONDS

    fun isPlayerPaused(): Boolean = mode == Mode.PAUSE

    fun isFullScreenOverlay(): Boolean = mode == Mode.PAUSE && fullScreen

    fun isLoadingPlayer(): Boolean = loading

    /** 结束前贴广告并回调宿主继续播放。 */
    fun finishAd() {
        if (mode != Mode.PRE_ROLL) return
        // Read the callback first, because removeAd nulls it; it is called only after the panel is
        // gone.
        val closed = onPreRollClosed
        removeAd()
        closed?.invoke()
    }

    /** 关闭全屏暂停广告（不恢复播放）。 */
    fun closeFullScreenAd() {
        if (mode == Mode.PAUSE) removeAd()
    }

    /** 去掉暂停广告，不回调。 */
    fun clearOverlay() {
        if (mode == Mode.PAUSE) removeAd()
    }

    /** 关闭暂停广告并恢复播放。 */
    fun dismiss() {
        if (mode != Mode.PAUSE) return
        val hidden = onPauseAdHidden
        removeAd()
        hidden?.invoke()
    }

    /** 继续前贴倒计时（页面回来后）。 */
    fun refresh() {
        if (mode != Mode.PRE_ROLL) return
        // Removing first keeps a single pending tick, so repeated refresh calls do not speed up
        // the countdown.
        handler.removeCallbacks(countdownTick)
        handler.postDelayed(countdownTick, 1000L)
    }

    /** 暂停前贴倒计时。 */
    fun pauseAd() {
        handler.removeCallbacks(countdownTick)
    }

    fun reset() {
        removeAd()
        fullScreen = false
    }

    fun onEnterFullScreen() {
        fullScreen = true
        layoutAd()
    }

    /** 退出全屏：给出从全屏到半屏播放器窗口的两个区域（left, top, width, height）。 */
    fun animateExitFullScreen(apply: (Int, Int, Int, Int, Int, Int, Int, Int) -> Unit) {
        fullScreen = false
        val root = binding.root
        apply(
            0, 0, root.width, root.height,
            playerWindow.left, playerWindow.top, playerWindow.width(), playerWindow.height(),
        )
        layoutAd()
    }

    fun updatePlayerWindow(left: Int, top: Int, width: Int, height: Int) {
        // Rect keeps right and bottom: (100, 50, 640, 360) becomes right 740 and bottom 410, and
        // width() gives back 640.
        playerWindow.set(left, top, left + width, top + height)
        layoutAd()
    }

    /** The ad follows the player's window, which the host sets with [updatePlayerWindow] beside each call of this. */
    fun updateAdWindow(left: Int, top: Int, width: Int, height: Int) = Unit

    fun updateBounds(
        fullLeft: Int, fullTop: Int, fullW: Int, fullH: Int,
        anchorLeft: Int, anchorTop: Int, anchorWidth: Int, anchorHeight: Int,
        playerLeft: Int, playerTop: Int, playerW: Int, playerH: Int,
    ) {
        updatePlayerWindow(playerLeft, playerTop, playerW, playerH)
    }

    /** 吸顶等状态切走时收起暂停广告。 */
    fun setEnabled(enabled: Boolean) {
        if (!enabled) clearOverlay()
    }

    fun setAdVisible(visible: Boolean) {
        // While any ad mode is active the container stays visible, even when visible is false.
        binding.adContainer.visibility = if (visible || mode != Mode.NONE) View.VISIBLE else View.INVISIBLE
    }

    fun onVipActivated() {
        // finishAd runs the pre-roll close callback so the host continues; the pause ad is dropped
        // without its hide callback.
        finishAd()
        clearOverlay()
    }

    fun release() {
        removeAd()
        manager?.destroy()
        manager = null
        activity = null
        onEnd = null
    }

    /** 预加载素材：广告 SDK 异步回调，下次展示时用。 */
    private fun preload(host: FragmentActivity) {
        manager?.destroy()
        val adManager = BiddingNativeManager().apply {
            setSceneId(SCENE_DETAIL)
            setActivity(host)
            setListener(object : BiddingAdListener() {
                override fun onLoadSuccess(maxEcpmObject: BiddingIntermediateMaterialBean?) {
                    material = maxEcpmObject
                }
            })
        }
        manager = adManager
        loading = true
        host.lifecycleScope.launch {
            adManager.loadAd()
            loading = false
        }
    }

    private fun show(host: FragmentActivity, target: Mode, title: String): Boolean {
        // Returning false here makes showAd call onClosed and makes showAdOverlay report that no
        // pause ad is shown.
        val bean = material ?: run {
            AppLogger.w(TAG, "广告素材未就绪: mode=$target")
            if (!loading) preload(host)
            return false
        }
        val adManager = manager
        removeAd()
        mode = target
        val container = binding.adContainer
        val panel = FrameLayout(host)
        panel.addView(NativeWrapperAdView(host).apply { bindNativeView(adManager, host, bean) })
        val hint = TextView(host).apply {
            setTextColor(Color.WHITE)
            setBackgroundColor(0x99000000.toInt())
            setPadding(16, 8, 16, 8)
            text = if (target == Mode.PAUSE) host.getString(R.string.tv_pause_ad_hint_ok, title) else ""
        }
        panel.addView(hint, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM))
        // Added at 0 by 0; layoutAd below sets the real size and offset.
        container.addView(panel, FrameLayout.LayoutParams(0, 0))
        container.visibility = View.VISIBLE
        adView = panel
        hintView = hint
        layoutAd()
        AppLogger.i(TAG, "展示广告: mode=$target, title=${bean.title}")
        return true
    }

    private fun updateHint() {
        val host = activity ?: return
        hintView?.text = if (isPreRollSkippable()) {
            host.getString(R.string.tv_ad_skip, countdown)
        } else {
            host.getString(R.string.preroll_ad_skip_press, countdown)
        }
    }

    /** 广告盖在播放器窗口上；全屏（或还没有播放器窗口）时铺满。 */
    private fun layoutAd() {
        val view = adView ?: return
        val params = view.layoutParams as? FrameLayout.LayoutParams ?: return
        // With an empty playerWindow or in full screen, the panel matches the container at 0,0.
        // Otherwise a 640 by 360 window at (100, 50) gives a 640 by 360 panel shifted by 100 and
        // 50.
        if (fullScreen || playerWindow.isEmpty) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT
            params.height = FrameLayout.LayoutParams.MATCH_PARENT
            view.translationX = 0f
            view.translationY = 0f
        } else {
            params.width = playerWindow.width()
            params.height = playerWindow.height()
            view.translationX = playerWindow.left.toFloat()
            view.translationY = playerWindow.top.toFloat()
        }
        view.layoutParams = params
    }

    /**
     * fullScreen, material and manager survive removal; only the panel, hint, mode, callbacks and
     * pending tick are reset.
     */
    private fun removeAd() {
        handler.removeCallbacks(countdownTick)
        adView?.let { binding.adContainer.removeView(it) }
        adView = null
        hintView = null
        mode = Mode.NONE
        onPreRollClosed = null
        onPauseAdHidden = null
    }

    companion object {
        private const val TAG = "AdController"
        private const val SCENE_DETAIL = "detail_player"
        const val PRE_ROLL_SECONDS = 5
        const val SKIP_AFTER_SECONDS = 3
    }
}
