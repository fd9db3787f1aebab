package com.transsion.update

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/** Downloads an APK over HTTP into [destFile], reporting whole percents; false when the download fails. */
object ApkDownloader {
    private val client = OkHttpClient()

    suspend fun download(url: String, destFile: File, progressCallback: (Int) -> Unit): Boolean =
        withContext(Dispatchers.IO) {
            runCatching {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) return@use false
                    val total = body.contentLength()
                    var done = 0L
                    var lastPercent = -1
                    destFile.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        destFile.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                val percent = if (total > 0) (done * 100 / total).toInt() else 0
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    progressCallback(percent)
                                }
                            }
                        }
                    }
                    true
                }
            }.getOrDefault(false)
        }
}
