package com.transsion.tordador.activity

import android.view.KeyEvent
import com.therouter.TheRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.view.View

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun routeOpensPageAndBackCloses() {
        val app = RuntimeEnvironment.getApplication()
        val url = "http://127.0.0.1:8765/privacy.html"
        TheRouter.build("/main/webview").withString("webTitle", "Privacy").withString("webUrl", url).navigation(app)
        val intent = shadowOf(app).nextStartedActivity

        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val binding = activity.getViewBinding()
        assertEquals(url, shadowOf(binding.webView).lastLoadedUrl)
        assertTrue(binding.webView.settings.javaScriptEnabled)
        assertEquals(View.GONE, binding.title.visibility)

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }
}
