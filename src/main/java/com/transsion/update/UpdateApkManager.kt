package com.transsion.update

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.transsion.version.update.RemoteVersionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.AppLogger
import network.ServiceGenerator
import updateapi.ForceUpdateApi
import java.io.File

/**
 * 设置页的版本检查与自更新：向后端查询当前版本是否有新包，下载安装包到缓存目录，完成后交给系统安装器。
 */
object UpdateApkManager {
    private const val TAG = "UpdateApkManager"
    private const val APP_ID = "wefeed-tv-bff"
    private const val CACHE_DIR = "update_apks"

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var downloading = false

    /** Asks the backend about the running version; [listener] is called on a background thread. */
    fun checkUpdate(listener: UpdateListener) {
        scope.launch {
            val resp = runCatching {
                ServiceGenerator.getInstance().create(ForceUpdateApi::class.java)
                    .getRemoteVersionInfo(APP_ID, AppUtils.getAppVersionCode().toString())
            }.onFailure { AppLogger.warn(TAG, "checkUpdate error: ${it.message}") }.getOrNull()
            if (resp?.code == "0") listener.onSuccess(resp.data) else listener.onFail()
        }
    }

    fun isDownloading(): Boolean = downloading

    /** Downloads [url] into the cache as the package of [versionCode], then opens the installer. */
    fun startDownload(context: Context, url: String, versionCode: String) {
        if (downloading) return
        downloading = true
        val apkFile = File(File(context.cacheDir, CACHE_DIR), "tv_$versionCode.apk")
        scope.launch {
            try {
                if (ApkDownloader.download(url, apkFile) {}) {
                    AppLogger.info(TAG, "download done: ${apkFile.absolutePath}")
                    AppUtils.installApp(apkFile)
                } else {
                    AppLogger.warn(TAG, "download failed: $url")
                    apkFile.delete()
                }
            } finally {
                downloading = false
            }
        }
    }

    /** Deletes the downloaded packages. */
    fun clearApkCache(context: Context) {
        File(context.cacheDir, CACHE_DIR).deleteRecursively()
    }
}

/** Result of [UpdateApkManager.checkUpdate]. */
interface UpdateListener {
    fun onSuccess(data: RemoteVersionInfo?)
    fun onFail()
}
