/*
 * Runs the cold-start splash ad. loadSplashAd waits for the ad SDK to initialize, or for a
 * configurable timeout, and then a bidding native manager loads the ad. The manager's listener
 * shows the ad in the activity's splash container with a once-per-second countdown. A countdown
 * reaching zero, an SDK close, a load or show error, a back press and a return from the landing
 * page each report an "ad_end" start dot and call onFinished. One main-thread handler holds both
 * the init-timeout runnable and the countdown ticks, so clearing it stops both, and release also
 * unregisters listeners and destroys the manager.
 */
package com.transsion.subroom.ad

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.ad.hi.HiSavanaAdManager
import com.transsion.ad.hi.AdInitListener
import com.transsion.ad.scene.SceneConfigProvider
import com.transsion.ad.view.native_ad.NativeWrapperAdView
import com.transsion.startup.pref.consume.AppStartDotState
import com.transsion.startup.pref.consume.AppStartReport
import com.transsion.subroom.R
import config.SceneConfigReader
import kotlinx.coroutines.launch
import listener.AdListener
import logging.AppLogger

/**
 * onAdShown is optional and is called from the SDK's shown callback; onFinished is the exit hook
 * that each ending path calls.
 */
class SplashAdController(
    private val activity: Activity,
    private val onAdShown: (() -> Unit)?,
    private val onFinished: () -> Unit
) {

    private val handler = Handler(Looper.getMainLooper()) // 初始化超时 + 倒计时 Handler
    /**
     * Used only to log how long SDK initialization took.
     */
    private var loadStartTime = 0L

    /**
     * Init success and init timeout can both reach startAdLoad; this flag makes whichever comes
     * second a no-op.
     */
    private var adLoadStarted = false

    /**
     * Set when the countdown starts and cleared by resetAdState; pause, resume and back handling
     * only act while it is true.
     */
    private var adShowing = false
    /**
     * Overwritten from config when the countdown starts and decremented by each tick.
     */
    private var countdownSeconds = 10

    // ===== HiSavana 状态 =====
    private var hiSavanaInitListener: AdInitListener? = null

    // ===== 媒介广告 =====
    private var biddingManager: BiddingNativeManager? = null

    /**
     * Reads enableSkip from the cold-start scene config, defaulting to true; showAd uses it only
     * to show or hide the skip hint.
     */
    fun isSkipEnabled(): Boolean = SceneConfigReader.getBoolean(
        SCENE_COLD_START,
        "enableSkip",
        true
    )


    /**
     * Reads countDown from the cold-start scene config, defaulting to 10 seconds.
     */
    fun getCountdownSeconds(): Int = SceneConfigReader.getInt(
        SCENE_COLD_START,
        "countDown",
        10
    )

    // ===========================================
    //  广告流程
    // ===========================================

    fun loadSplashAd(coroutineScope: LifecycleCoroutineScope) {
        AppStartReport.report(
            AppStartDotState(
                "ad_loading"
            )
        )

        loadStartTime = System.currentTimeMillis()

        val hiSavana = HiSavanaAdManager
        // When the SDK is already initialized, the ad loads at once and no timeout is posted.
        if (hiSavana.isInitialized()) {
            AppLogger.info(TAG, "HiSavana already initialized, load ad directly")
            startAdLoad(coroutineScope)
        } else {
            // 初始化超时保底：默认 1s，可由场景配置 initTimeout 覆盖，超时后直接加载广告
            val initTimeout =
                SceneConfigProvider.getSceneConfig(SCENE_COLD_START)?.get("initTimeout")?.asInt ?: 1
            // initTimeout is in seconds, so a configured 3 posts the runnable 3000 ms later.
            val timeoutRunnable = Runnable { onInitTimeout(initTimeout, coroutineScope) }
            handler.postDelayed(timeoutRunnable, initTimeout * 1000L)

            val listener = object : AdInitListener {
                override fun onInitialized() {
                    AppLogger.info(
                        TAG,
                        "HiSavana init success, cost ${System.currentTimeMillis() - loadStartTime}ms, start load ad"
                    )
                    // Cancels the pending timeout; if the timeout already fired, the adLoadStarted
                    // guard stops a second load.
                    handler.removeCallbacks(timeoutRunnable)
                    startAdLoad(coroutineScope)
                }
            }
            // Kept so that onInitTimeout and release can unregister it.
            hiSavanaInitListener = listener
            hiSavana.addInitListener(listener)
        }
    }

    private fun startAdLoad(coroutineScope: LifecycleCoroutineScope) {
        if (adLoadStarted) return
        adLoadStarted = true
        // The listener is attached before loadAd so that load results reach adListener; the work
        // runs in the caller's lifecycle scope.
        coroutineScope.launch {
            biddingManager = BiddingNativeManager()
            biddingManager?.updateAdScene(SCENE_COLD_START)
            biddingManager?.preloadVideo(activity)
            biddingManager?.setAdListener(adListener)
            biddingManager?.loadAd()
        }
    }

    fun onPauseCountdown() {
        if (adShowing) {
            // Removes every pending message on the shared handler, which drops the next tick;
            // countdownSeconds keeps the remaining value.
            handler.removeCallbacksAndMessages(null)
            AppLogger.info(
                TAG,
                "onPause() --> 倒计时暂停，剩余 ${countdownSeconds}s"
            )
        }
    }

    fun onResumeDismiss() {
        // A resume while the ad is showing ends the splash rather than restarting the countdown.
        if (adShowing) {
            AppLogger.info(TAG, "onResume() --> 从广告落地页返回，销毁广告并跳转首页")
            AppStartReport.report(
                AppStartDotState(
                    "ad_end"
                )
            )
            resetAdState()
            onFinished()
        }
    }

    /**
     * Returns true when the back press was used to skip the ad, and false when no ad is showing.
     */
    fun skipOnBack(): Boolean {
        if (adShowing) {
            AppLogger.info(TAG, "用户按返回键跳过广告")
            AppStartReport.report(
                AppStartDotState(
                    "ad_end"
                )
            )
            resetAdState()
            onFinished()
            return true
        }
        return false
    }

    fun release() {
        // Drops any pending timeout or countdown tick before the listener and manager are torn
        // down.
        handler.removeCallbacksAndMessages(null)
        hiSavanaInitListener?.let { HiSavanaAdManager.removeInitListener(it) }
        hiSavanaInitListener = null
        // The controller's listener is detached before the manager is destroyed.
        biddingManager?.apply {
            setAdListener(null)
            destroyAd()
        }
        biddingManager = null
    }

    // ===========================================
    //  结束流程
    // ===========================================


    private fun onInitTimeout(timeout: Int, coroutineScope: LifecycleCoroutineScope) {
        AppLogger.info(
            TAG,
            "HiSavana init timeout (${timeout}s), start load ad directly"
        )
        // Unregisters the init listener so that a late init success does not call back into this
        // controller.
        hiSavanaInitListener?.let { HiSavanaAdManager.removeInitListener(it) }
        hiSavanaInitListener = null
        startAdLoad(coroutineScope)
    }


    private fun resetAdState() {
        // Clears countdown ticks and any init-timeout runnable still pending on the shared
        // handler.
        handler.removeCallbacksAndMessages(null)
        adShowing = false
    }

    // ===========================================
    //  广告回调
    // ===========================================

    private val adListener: AdListener = object : AdListener {

        override fun onLoaded(ecpm: BiddingIntermediateMaterialBean?) {
            AppLogger.info(TAG, "开屏广告加载成功，立即展示")
            showAd(ecpm)
        }

        // An SDK close ends the splash directly; pending countdown ticks are cleared first.
        override fun onClosed(ecpm: BiddingIntermediateMaterialBean?) {
            AppLogger.info(TAG, "开屏广告 SDK 回调关闭，跳转首页")
            resetAdState()
            AppStartReport.report(
                AppStartDotState(
                    "ad_end"
                )
            )
            onFinished()
        }

        override fun onShown(ecpm: BiddingIntermediateMaterialBean?) {
            AppLogger.info(TAG, "开屏广告开始展示")
            AppStartReport.report(
                AppStartDotState(
                    "ad_rendering"
                )
            )
            // Only reports the start dot and notifies the host; the countdown is started from
            // showAd.
            onAdShown?.invoke()
        }

        override fun onLoadError(error: TAdErrorCode?) {
            AppLogger.error(
                TAG,
                "开屏广告加载失败: ${error?.getErrorMessage()}"
            )
            AppStartReport.report(
                AppStartDotState(
                    "ad_end"
                )
            )
            // Ends the splash directly; adShowing was never set because no countdown started.
            onFinished()
        }

        override fun onShowError(ecpm: BiddingIntermediateMaterialBean?) {
            AppLogger.error(TAG, "开屏广告展示失败")
            AppStartReport.report(
                AppStartDotState(
                    "ad_end"
                )
            )
            onFinished()
        }
    }

    // ===========================================
    //  广告展示 + 倒计时
    // ===========================================

    private fun showAd(ecpm: BiddingIntermediateMaterialBean?) {
        // A destroyed or finishing activity gets no views bound; the splash ends at once.
        if (activity.isDestroyed || activity.isFinishing) {
            onFinished()
            return
        }
        // ViewStub.inflate() 返回 inflate 后的 root view
        val container: View = activity.findViewById<View?>(R.id.splashAdContainer)
            ?: activity.findViewById<ViewStub?>(R.id.splashAdContainerStub)?.inflate()
            ?: run {
                AppLogger.error(TAG, "splashAdContainer not found, skip ad")
                onFinished()
                return
            }
        val nativeAdView =
            activity.findViewById<NativeWrapperAdView?>(R.id.splashNativeAdView) ?: return
        val countdownView = activity.findViewById<TextView?>(R.id.splashAdCountdown) ?: return
        val skipHint = activity.findViewById<TextView?>(R.id.splashAdSkipHint) ?: return

        val listener = NativeAdBindCallback(activity)
        // Binds the loaded material through the same manager that loaded it.
        nativeAdView.bindNativeView(biddingManager, listener, ecpm)

        container.visibility = View.VISIBLE

        skipHint.text = buildSkipHintText(skipHint)

        skipHint.visibility = if (isSkipEnabled()) View.VISIBLE else View.GONE

        startCountdown(countdownView)
    }

    /**
     * ImageSpan variant whose draw places the drawable's vertical center on the center of the text
     * between ascent and descent.
     */
    class IconSpan(drawable: Drawable) : ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM) {
        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val drawable = getDrawable()
            val fm = paint.getFontMetricsInt()
            // With y=40, ascent=-30 and descent=8 the text center is (48+10)/2=29; a 24px-high
            // drawable gives 29-12=17, so it spans 17 to 41.
            val transY = ((y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2)
            // save and restore keep the translation from affecting later drawing on the canvas.
            canvas.save()
            canvas.translate(x, transY.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }
    }


    private fun buildSkipHintText(skipHint: TextView): SpannableStringBuilder {
        val fullText = activity.getString(R.string.splash_ad_skip_hint)
        val spannableString = SpannableStringBuilder(fullText)
        // The first "|" in the string is replaced by the back-button icon; without one, or without
        // the drawable, plain text is returned.
        val index = fullText.indexOf("|")
        if (index >= 0) {
            val drawable = ContextCompat.getDrawable(activity, com.transsion.tvui.R.drawable.ic_back_button)
            if (drawable != null) {
                // The icon is a square the size of the hint's text size in pixels, for example
                // 24×24 for 24px text.
                val size = skipHint.textSize.toInt()
                drawable.setBounds(0, 0, size, size)
                spannableString.setSpan(IconSpan(drawable), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannableString
    }

    private fun startCountdown(countdownView: TextView) {
        // adShowing is set before the first tick so that pause, resume and back take effect during
        // the countdown.
        adShowing = true
        val seconds = getCountdownSeconds()
        countdownSeconds = seconds
        // The starting value is shown at once; countDown 3 displays 3, 2, 1, 0 and finishes after
        // 3 seconds.
        countdownView.text = countdownSeconds.toString()
        scheduleCountdown(countdownView)
    }

    private fun scheduleCountdown(countdownView: TextView) {
        handler.postDelayed({
            // When the activity is going away, the tick stops without rescheduling and without
            // calling onFinished.
            if (activity.isDestroyed || activity.isFinishing) return@postDelayed
            countdownSeconds--
            countdownView.text = countdownSeconds.toString()
            // Using <= means a countDown of 0 still ends on the first tick, after showing -1.
            if (countdownSeconds <= 0) {
                AppLogger.info(TAG, "开屏广告倒计时结束，跳转首页")
                AppStartReport.report(
                    AppStartDotState(
                        "ad_end"
                    )
                )
                onFinished()
            } else {
                // Each tick posts only the next one, so clearing the handler breaks the chain.
                scheduleCountdown(countdownView)
            }
        }, 1000L)
    }

    companion object {
        private const val TAG = "SplashAdController"
        /**
         * Scene key used for every config read and for the bidding manager's scene.
         */
        private const val SCENE_COLD_START = "ColdStartScene"
    }
}
