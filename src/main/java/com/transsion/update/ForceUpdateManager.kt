/*
 * Checks a remote version endpoint, downloads an APK into an app-specific directory, starts the
 * system package installer on it, and deletes the file once the system reports this package as
 * added or replaced. startDownloadAPkProgress stores pkgVersionCode before downloading, so
 * startDownload, getApkFile and installDownloadedApk all resolve the same "fc_up_<version>.apk"
 * path. Coroutines run in one Main-dispatcher scope backed by a SupervisorJob. The downloading
 * flag stops a second download from starting while one is running. Both install entry points end
 * in startInstall, which registers the cleanup receiver before it opens the installer.
 */
package com.transsion.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import network.ServiceGenerator
import updateapi.ForceUpdateApi
import java.io.File

/**
 * 强制升级 + APK 下载管理器
 *
 * 职责：
 * 1. checkVersion → 调用版本接口 → [VersionCheckCallback] 回调
 * 2. 下载 APK → 自动安装
 * 3. 清理下载的 APK 文件
 */
object ForceUpdateManager {

    private const val TAG = "ForceUpdateManager"
    private const val DOWNLOAD_DIR_NAME = "FcUpDownloadApks"

    /**
     * With a SupervisorJob, a failed child coroutine does not cancel the scope, so later
     * checkVersion or download launches still run.
     */
    private val scope = CoroutineScope(
        SupervisorJob().plus(Dispatchers.Main)
    )

    /**
     * The service is created on the first access to apiService, not when the object is
     * initialized.
     */
    private val apiServiceLazy = lazy { createApiService() }
    private val apiService: ForceUpdateApi by apiServiceLazy

    /**
     * Volatile makes a write from one thread visible to the others. startDownload sets it to true
     * and resets it in its finally block.
     */
    @Volatile
    private var downloading = false

    /**
     * This value becomes part of the APK file name in getApkFile. It must be set before a download
     * or install so that both use the same file.
     */
    var pkgVersionCode = ""

    // ======================== 检查更新 ========================

    fun checkVersion(callback: VersionCheckCallback) {
        scope.launch {
            AppLogger.info(TAG, "doCheckAndUpdate: start checking")
            // runCatching turns any request or parsing exception into null, and null leads to
            // onFailure. Only a response with code "0" and non-null data reaches onResult.
            val data =
                runCatching { apiService.getRemoteVersionInfo("wefeed-tv-bff", "") }.getOrNull()
            try {
                if (data?.code == "0" && data.data != null) {
                    val status = data.data!!
                    callback.onResult(status)
                } else {
                    callback.onFailure()
                }
            } catch (e: Exception) {
                callback.onFailure()
                e.printStackTrace()
            }
        }
    }


    // ======================== 清理下载 APK ========================

    /**
     * 清理下载目录下的所有 APK 和残留目录。
     */
    fun clearDownloadApk(context: Context) {
        // getExternalFilesDir returns null when external storage is unavailable, and in that case
        // nothing is deleted.
        val root = context.applicationContext.getExternalFilesDir(DOWNLOAD_DIR_NAME)
        if (root == null || !root.exists()) {
            AppLogger.info(TAG, "clearForceUpdateDownloadAPK: download dir not found")
            return
        }
        val allFiles = root.listFiles()
        if (allFiles.isNullOrEmpty()) {
            AppLogger.info(TAG, "clearForceUpdateDownloadAPK: download dir is empty")
            return
        }
        // Each entry is deleted on its own. A thrown exception or a false result is logged as a
        // failure, and the loop goes on to the next entry.
        for (file in allFiles) {
            val deleted = runCatching {
                if (file.isDirectory) file.deleteRecursively() else file.delete()
            }.getOrDefault(false)
            if (deleted) {
                AppLogger.info(TAG, "clearForceUpdateDownloadAPK: deleted ${file.absolutePath}")
            } else {
                AppLogger.warn(TAG, "clearForceUpdateDownloadAPK: delete failed ${file.absolutePath}")
            }
        }
    }

    // ======================== 下载 ========================

    fun getApkFile(context: Context): File {
        // When external storage is unavailable, the internal filesDir is used instead.
        val downloadDir = context.getExternalFilesDir(DOWNLOAD_DIR_NAME)
            ?: (context.filesDir)
        val apkFile = File(downloadDir, "fc_up_$pkgVersionCode.apk")
        // A version such as "12" gives fc_up_12.apk directly inside downloadDir and passes this
        // check. A value with "../" would resolve to a different parent, so require throws
        // IllegalArgumentException.
        require(apkFile.canonicalFile.parentFile == downloadDir.canonicalFile) {
            "invalid apk file name: ${apkFile.name}"
        }
        return apkFile
    }


    /**
     * 开始下载 APK。
     * 下载完成后自动启动安装。
     *
     * @param context 上下文
     * @param url 下载地址
     * @param downloadProgressCallback 进度回调（不需要可传 null）
     */
    suspend fun startDownload(
        context: Context,
        url: String,
        downloadProgressCallback: DownloadProgressCallback?
    ) {
        // A second call returns at once while a download runs. The finally block clears the flag
        // after success, failure or an exception, so a later call can retry.
        if (downloading) return
        downloading = true
        try {
            val destFile = getApkFile(context)
            AppLogger.info(TAG, "startDownload: destFile=${destFile.absolutePath}")

            val success = ApkDownloader.download(
                url = url,
                destFile = destFile,
                progressCallback = { progress -> reportProgress(downloadProgressCallback, progress) }
            )
            if (success) {
                AppLogger.infoLines(TAG, "download complete, launching install")
                // The callbacks and the installer start run on the main dispatcher.
                withContext(Dispatchers.Main) {
                    downloadProgressCallback?.onStart()
                    onDownloadComplete(downloadProgressCallback, context)
                    // A null onNeedPermission means that, without install permission, the
                    // unknown-sources settings page opens instead.
                    launchInstall(context, destFile, null)
                }
            } else {
                AppLogger.warn(TAG, "download failed, will retry on next checkAndUpdate")
            }
        } finally {
            downloading = false
        }
    }

    private fun reportProgress(callback: DownloadProgressCallback?, progress: Int) {
        AppLogger.debug(TAG, "download progress: $progress%")
        callback?.onProgress(progress)
    }

    private fun onDownloadComplete(callback: DownloadProgressCallback?, context: Context) {
        callback?.onComplete()
    }

    // ======================== 安装 ========================

    /**
     * 安装已下载的 APK。
     * 检查 REQUEST_INSTALL_PACKAGES 权限，无权限时直接放弃安装。
     */
    fun installDownloadedApk(context: Context) {
        // Unlike launchInstall, this method only logs and returns when permission is missing. It
        // does not open settings.
        val appContext = context.applicationContext
        val destFile = getApkFile(appContext)
        if (!destFile.exists()) {
            AppLogger.warn(TAG, "installDownloadedApk: apk not found, may have been cleaned up")
            return
        }
        // canRequestPackageInstalls exists only from API 26. Older versions skip the permission
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.packageManager.canRequestPackageInstalls()) {
                AppLogger.warn(TAG, "installDownloadedApk: still no permission, abort")
                return
            }
        }
        startInstall(context.applicationContext, destFile)
    }

    /**
     * 启动 APK 安装。
     * Android 8.0+ 检查 REQUEST_INSTALL_PACKAGES 权限，无权限则回调 onNeedPermission，
     * 未传回调时跳转「安装未知来源应用」设置页。
     *
     * @param context 上下文
     * @param apkFile 已下载的 APK 文件
     * @param onNeedPermission 无安装权限时的回调，传入 context
     */
    fun launchInstall(
        context: Context,
        apkFile: File,
        onNeedPermission: ((Context) -> Unit)?
    ) {
        if (!apkFile.exists()) {
            AppLogger.warn(TAG, "launchInstall: apk file not found")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val pm = context.packageManager
            if (!pm.canRequestPackageInstalls()) {
                AppLogger.warn(TAG, "launchInstall: no REQUEST_INSTALL_PACKAGES permission")
                // The callback runs if one was given. Because invoke returns Unit, the elvis
                // branch runs only when the callback is null.
                onNeedPermission?.invoke(context) ?: openUnknownSourcesSettings(context)
                return
            }
        }
        startInstall(context, apkFile)
    }

    /**
     * 跳转到「安装未知来源应用」设置页（Android 8.0+）。
     */
    fun openUnknownSourcesSettings(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                // The package: URI selects this app's own entry on the settings screen.
                data = "package:${context.packageName}".toUri()
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Any failure to start the settings activity is ignored.
            runCatching { context.startActivity(intent) }
        }
    }

    // ======================== 内部方法 ========================

    private fun createApiService(): ForceUpdateApi {
        return ServiceGenerator.getInstance().create(ForceUpdateApi::class.java)
    }

    /**
     * The receiver is registered before startActivity, so it is already listening when the
     * installer finishes.
     */
    private fun startInstall(context: Context, apkFile: File) {
        val uri = getApkUri(context, apkFile)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // NEW_TASK is needed because the context may be an application context rather than an
            // Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        registerInstallCompleteReceiver(context, apkFile)
        context.startActivity(intent)
        AppLogger.infoLines(TAG, "doInstall: install intent launched")
    }

    private fun getApkUri(context: Context, apkFile: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.utilcode.provider",
                apkFile
            )
        } else {
            Uri.fromFile(apkFile)
        }
    }

    /**
     * 注册安装完成广播监听，安装完成后自动删除已下载的 APK。
     * 监听两个系统广播，本应用包名匹配时删除文件：
     * - ACTION_PACKAGE_REPLACED  应用已存在时覆盖安装完成（走成功路径）
     * - ACTION_PACKAGE_ADDED     应用首次安装完成（走成功路径）
     */
    private fun registerInstallCompleteReceiver(context: Context, apkFile: File) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // The filter delivers both actions for every package, so events for other apps are
                // filtered out below.
                val action = intent.action ?: return
                val isInstallEvent = action == Intent.ACTION_PACKAGE_REPLACED ||
                        action == Intent.ACTION_PACKAGE_ADDED
                if (!isInstallEvent) return

                val uri = intent.data ?: return
                // For a package: URI, the scheme-specific part is the package name.
                val packageName = uri.schemeSpecificPart ?: return
                if (packageName != context.packageName) return

                AppLogger.infoLines(TAG, "install complete, deleting apk: ${apkFile.absolutePath}")
                apkFile.delete()

                // The receiver unregisters itself after the first matching event.
                context.unregisterReceiver(this)
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_REPLACED)
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addDataScheme("package")
        }
        context.registerReceiver(receiver, filter)
    }

    /**
     * This stores the version before the launch so that getApkFile inside startDownload builds the
     * matching name. It uses the application context so no Activity is retained. Exceptions,
     * including a failed require, are printed rather than passed to the caller.
     */
    fun startDownloadAPkProgress(
        context: Context,
        url: String,
        pkgVersionCode: String,
        downloadProgressCallback: DownloadProgressCallback
    ) {
        val appContext = context.applicationContext
        this.pkgVersionCode = pkgVersionCode
        scope.launch {
            try {
                startDownload(appContext, url, downloadProgressCallback)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
