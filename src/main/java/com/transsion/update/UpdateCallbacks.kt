package com.transsion.update

import com.transsion.version.update.RemoteVersionInfo

/** Answer of ForceUpdateManager.checkVersion: the version info, or a failure (no answer, or an error code). */
interface VersionCheckCallback {
    fun onResult(data: RemoteVersionInfo?)
    fun onFailure()
}

/** Progress of an APK download started by ForceUpdateManager. */
interface DownloadProgressCallback {
    fun onStart()
    fun onProgress(progress: Int)
    fun onComplete()
}
