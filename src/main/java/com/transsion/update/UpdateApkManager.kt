package com.transsion.update

import android.content.Context

/** The settings page's (non-forced) update download; MainActivity clears its cached APKs when no update is due. */
object UpdateApkManager {
    private const val DOWNLOAD_DIR_NAME = "UpdateApks"

    fun clearApkCache(context: Context) {
        context.applicationContext.getExternalFilesDir(DOWNLOAD_DIR_NAME)?.listFiles()?.forEach { it.deleteRecursively() }
    }
}
