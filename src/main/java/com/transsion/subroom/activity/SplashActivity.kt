/*
 * Shows the cold-start splash ad and then opens the main screen. The ad controller runs the
 * countdown and calls openMain when it is done, and the lifecycle hooks pass resume, pause, back
 * and destroy on to it.
 */
package com.transsion.subroom.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.transsion.subroom.R
import com.transsion.subroom.ad.SplashAdController

/**
 * 启动页：冷启动开屏广告（SplashAdController：倒计时、返回键跳过），结束后进入 MainActivity。
 */
class SplashActivity : AppCompatActivity() {

    /**
     * Set by the first openMain call, so a repeated callback, or one that comes while finishing,
     * cannot start the main screen twice.
     */
    private var mainOpened = false

    /**
     * Created when onCreate first uses it; it is only used from the lifecycle callbacks.
     */
    private val adController by lazy(LazyThreadSafetyMode.NONE) {
        SplashAdController(this, null) { openMain() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        adController.loadSplashAd(lifecycleScope)
    }

    override fun onResume() {
        super.onResume()
        adController.onResumeDismiss()
    }

    override fun onPause() {
        super.onPause()
        adController.onPauseCountdown()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // BACK is used up when the controller skips the ad; otherwise the default back behaviour
        // runs.
        if (!adController.skipOnBack()) super.onBackPressed()
    }

    override fun onDestroy() {
        adController.release()
        super.onDestroy()
    }

    private fun openMain() {
        if (mainOpened || isFinishing) return
        mainOpened = true
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
