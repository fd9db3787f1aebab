/*
 * Checks UpdateApkManager end to end against the test backend. checkUpdate reports a newer version
 * through its listener, which completes a future so the test can block for up to 10 s.
 * startDownload saves the apk as update_apks/tv_<versionCode>.apk in the cache and starts an
 * ACTION_VIEW install intent. clearApkCache then removes that folder.
 */
package com.transsion.update

import android.content.Intent
import com.transsion.tvdata.TestBackend
import com.transsion.version.update.RemoteVersionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UpdateApkManagerTest {

    @Test
    fun newerVersionIsReportedDownloadedToCacheAndInstalled() {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        val result = CompletableFuture<RemoteVersionInfo?>()
        UpdateApkManager.checkUpdate(object : UpdateListener {
            override fun onSuccess(data: RemoteVersionInfo?) { result.complete(data) }
            override fun onFail() { result.completeExceptionally(AssertionError("check failed")) }
        })
        val info = result.get(10, TimeUnit.SECONDS)!!
        assertTrue(info.hasUpdate)
        assertEquals(1160801L, info.installPkgVersionCode)

        UpdateApkManager.startDownload(app, info.installPkgUrl!!, info.installPkgVersionCode.toString())
        val deadline = System.currentTimeMillis() + 10_000
        // Polls isDownloading every 20 ms and gives up after 10 s. If the download never finished,
        // the file check below fails.
        while (UpdateApkManager.isDownloading() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(File(app.cacheDir, "update_apks/tv_1160801.apk").length() > 0)
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)

        UpdateApkManager.clearApkCache(app)
        assertTrue(!File(app.cacheDir, "update_apks").exists())
    }
}
