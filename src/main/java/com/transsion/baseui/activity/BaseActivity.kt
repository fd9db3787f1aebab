/*
 * Base for full-screen landscape activities. It keeps immersive mode on by applying it in onCreate
 * and again whenever the window regains focus. Page reporting starts on resume and stops on pause,
 * using lazily built report info. The base context is wrapped with the app's chosen locale. Key
 * events pass through dispatchKeyEvent to handleKeyEvent, which drops a second dispatch of the
 * same event, and then to isRepeatedKeyPress, which blocks DPAD presses that arrive inside the
 * debounce interval after the last accepted press.
 */
package com.transsion.baseui.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import com.transsion.baselib.locale.LocaleManager
import com.transsion.baselib.report.PageReportable
import com.transsion.baseui.R
import fj.DeviceChecker
import fj.FeatureFlags
import app.pagelog.LogViewConfig
import androidx.viewbinding.ViewBinding

abstract class BaseActivity<T : ViewBinding> : BaseMusicFloatActivity<T>(),
    PageReportable {

    /**
     * createReportInfo runs only on the first read of reportInfo, not while the object is being
     * built, so an override can use subclass state.
     */
    private val reportInfoLazy = kotlin.lazy {
        createReportInfo()
    }

    override val reportInfo: LogViewConfig
        get() = reportInfoLazy.value



    //设置全屏，横屏
    fun setFullScreen() {
        // Lets the sensor choose either landscape direction but never portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        window.run {
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // API 30 and later hide the bars through WindowInsetsController; older versions fall back
        // to the deprecated systemUiVisibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.run {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        applyHardwareLayerIfNeeded()
        onCreateExtra(savedInstanceState)
    }

    open fun onCreateExtra(savedInstanceState: Bundle?) {}

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        PageReportable.onResumed(this)
    }

    override fun onPause() {
        super.onPause()
        PageReportable.onPaused(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Reapplies immersive mode each time the window regains focus, for example after a
            // dialog closes.
            setFullScreen()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    open fun createReportInfo(): LogViewConfig {
        return PageReportable.buildReportInfo(this)
    }

    /**
     * Returning true exempts the event from debouncing, because isRepeatedKeyPress then returns
     * false.
     */
    open fun shouldInterceptKey(event: KeyEvent, view: View?): Boolean {
        return false
    }

    open fun fitAndroidV(bottomView: View?) {}

    fun applyHardwareLayerIfNeeded() {
        if (!shouldUseHardwareLayer()) {
            return
        }
        if (!DeviceChecker.isSupported()) {
            return
        }
        // Runs only if the subclass allows it and DeviceChecker supports the device; the layer set
        // is LAYER_TYPE_HARDWARE.
        window?.decorView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    open fun shouldUseHardwareLayer(): Boolean {
        return true
    }

    /**
     * Event time of the last DPAD press that was accepted; 0 means no press has been accepted yet.
     */
    private var lastKeyPressTime: Long = 0
    /**
     * The result is clamped at 0 in isRepeatedKeyPress, and a value of 0 or less turns debouncing
     * off.
     */
    open fun getDebounceInterval(): Long = FeatureFlags.getDebounceInterval(0L)
    open fun isKeyDebounceEnabled(): Boolean = FeatureFlags.isDebounceEnabled()

    /**
     * 检测重复按键事件（DPAD方向键）
     * @return true=重复事件（应拦截），false=新事件
     */
    fun isRepeatedKeyPress(event: KeyEvent): Boolean {

        // 总开关未开启、非按下事件、非方向键：直接跳过
        if (!isKeyDebounceEnabled()) return false
        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (!isDirectionKey(event.keyCode)) return false
        //子类有特殊处理的 按键
        val focusView = currentFocus ?: null
        if (shouldInterceptKey(event, focusView)) return false

        // 防抖逻辑
        val interval = getDebounceInterval().coerceAtLeast(0L)
        if (interval <= 0) return false

        val currentTime = event.eventTime
        // Example with interval 200 and last press 1000: a press at 1150 gives a gap of 150, which
        // is in 0..<200, so it is blocked and the stored time stays 1000. A press at 1210 gives
        // 210, so it is accepted and 1210 is stored. Blocked presses never push the window
        // forward, and an event time earlier than the stored one gives a negative gap, so that
        // press is accepted.
        return if (lastKeyPressTime > 0 &&
            currentTime - lastKeyPressTime in 0..<interval
        ) {
            // 重复按键：在间隔内，应拦截
            true
        } else {
            // 有效按键：记录事件时间
            lastKeyPressTime = currentTime
            false
        }
    }

    /**
     * 判断是否为方向键
     */
    fun isDirectionKey(keyCode: Int): Boolean {
        // Only the four arrow keys count; DPAD_CENTER and other keys are never debounced.
        return keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
    }

    /**
     * Resources resolve in the locale whose tag LocaleManager returns; a null context is passed on
     * unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            val config = LocaleManager
            super.attachBaseContext(
                config.wrapContext(
                    newBase, config.getLocale().tag
                )
            )
        } else super.attachBaseContext(newBase)
    }

    override fun initContentView() {
        // The binding root goes inside llRootView of the shared layout; if that id is absent, the
        // root is silently not added.
        setContentView(R.layout.base_layout_with_no_network)
        findViewById<FrameLayout>(R.id.llRootView)?.addView(getViewBinding().root)
    }

    /**
     * 记录上一次处理的按键事件，同一事件重复分发时不再做防抖判断
     */
    private var lastEventTime: Long = Long.MIN_VALUE
    /**
     * MIN_VALUE starting values ensure the first event never matches the stored time, key code and
     * action.
     */
    private var lastKeyCode: Int = Int.MIN_VALUE
    private var lastKeyAction: Int = Int.MIN_VALUE
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        //全局统一防抖处理：拦截无效重复事件
        if (handleKeyEvent(event)) return true

        return super.dispatchKeyEvent(event)
    }

    /**
     * @return true=拦截；false=继续流转
     */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        // A second dispatch of the same event returns false so it flows on. Without this, its gap
        // of 0 falls inside 0..<interval and the event would be blocked as a repeat of itself.
        if (lastEventTime == event.eventTime
            && lastKeyCode == event.keyCode
            && lastKeyAction == event.action
        ) {
            return false
        }
        // The triple is stored before the debounce check, so blocked events are recorded too.
        lastEventTime = event.eventTime
        lastKeyCode = event.keyCode
        lastKeyAction = event.action
        if (isRepeatedKeyPress(event)) {
            return true
        }
        return false
    }
}
