/*
 * Renders the caption state from a SubtitleRuntime into two SimpleSubtitleView instances: the
 * bottom one shows the primary caption, and the top one shows the secondary caption in bilingual
 * mode. initialize stores the scope and registers a player callback that caches position and
 * playing state. It gives each view a clock callback that reads those cached values, then collects
 * state and passes every emission to applyState. When a caption URL changes, a coroutine downloads
 * the file on the IO dispatcher. A token and URL check then drops superseded results before the
 * local path reaches the view. A failed primary load starts a fallback chain that calls
 * selectCaption on the runtime, and that selection comes back as a new state. release undoes
 * initialize and must run while the scope is still set.
 */
package com.transsion.tvplayer

import android.graphics.Color
import android.view.View
import com.avery.subtitle.widget.SimpleSubtitleView
import com.transsion.tvdata.bean.BffExtCaption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import subtitle.SubtitleViewCallback
import app.toast.ToastUtils
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.abs

/**
 * 字幕渲染器
 *
 * 负责将 SubtitleManager 的字幕状态渲染到 SimpleSubtitleView。
 * 支持双语字幕展示（上排显示副字幕，下排显示主字幕）。
 * 字幕时钟从播放器获取，通过 SubtitleViewCallback 接口对齐。
 *
 * @param subtitleViewBottom 底部字幕视图（主字幕）
 * @param subtitleViewTop 顶部字幕视图（副字幕，双语模式下使用）
 * @param subtitleManager 字幕状态管理器
 */
class TvSubtitleRenderer(
    private val subtitleViewBottom: SimpleSubtitleView,
    private val subtitleViewTop: SimpleSubtitleView,
    private val subtitleManager: SubtitleRuntime
) {

    /** 主字幕下载加载任务 */
    private var primaryJob: Job? = null
    /** 副字幕下载加载任务 */
    private var secondaryJob: Job? = null
    /** 当前主字幕 URL（用于判断是否需要重新加载） */
    private var primaryUrl: String? = null
    /** 当前副字幕 URL（用于判断是否需要重新加载） */
    private var secondaryUrl: String? = null
    /** 当前主字幕本地文件 */
    private var primaryFile: File? = null
    /**
     * Id of the last primary caption whose file parsed successfully. It is set only on a parse
     * success or by rollbackPrimary, and it is the target rollbackPrimary reselects after a later
     * failure.
     */
    private var primaryCaptionId: String? = null
    /**
     * Generation counter for primary loads. Each new load and each clearSubtitles increments it. A
     * download or parse callback that captured an older value has been superseded and discards its
     * result.
     */
    private var primaryToken: Long = 0L
    /** 当前副字幕本地文件 */
    private var secondaryFile: File? = null
    /**
     * Generation counter for secondary loads. It is also incremented when bilingual mode is turned
     * off, so any in-flight secondary result is dropped.
     */
    private var secondaryToken: Long = 0L
    /** 协程作用域 */
    private var coroutineScope: CoroutineScope? = null
    
    /** 播放器位置 */
    @Volatile
    private var playerPosition = 0L
    
    /** 播放器总时长 */
    @Volatile
    private var playerDuration = 0L
    
    /** 播放器播放状态 */
    @Volatile
    private var playerPlaying = false
    
    /** 上次日志输出时间（用于节流） */
    private var lastLogTime = 0L
    /** 上次字幕失败提示时间 */
    private var lastSubtitleFailToastTime = 0L
    /** 当前字幕线路是否处于自动兜底模式 */
    private var fallbackActive = false
    /** 自动兜底已尝试过的字幕唯一键 */
    private val triedCaptionKeys = mutableSetOf<String>()
    
    /** 播放速度系数（用于字幕时钟计算） */
    @Volatile
    private var speed = 1.0f
    
    /** 初始化完成标志（使用 AtomicBoolean 保证可见性和原子性） */
    private val isInitialized = java.util.concurrent.atomic.AtomicBoolean(false)
    
    /** 播放器回调引用（用于扩展接口） */
    private val playerCallback = object : PlayerCallback {
        override fun onPlay() {
            playerPlaying = true
        }
        
        override fun onPaused() {
            playerPlaying = false
        }
        
        // After the initial snapshot in startTimeSync, this callback is the only place
        // playerPosition is updated, so the subtitle clock advances only as often as progress
        // events arrive.
        override fun onProgress(positionMs: Long, durationMs: Long) {
            playerPosition = positionMs
            playerDuration = durationMs
        }
        
        override fun onCompletion() {
            playerPlaying = false
        }
    }

    /**
     * 应用主字幕到底部视图
     * 如果 URL 没有变化则跳过
     */
    private fun applyPrimarySubtitle(state: CaptionInfo) {
        // A null primary is already handled by applyState through clearSubtitles, so this return
        // only guards the direct call.
        val primary = state.primaryCaption ?: return
        
        // 字幕 URL 为空时跳过渲染
        val primaryUrl = primary.url
        if (primaryUrl.isNullOrBlank()) {
            AppLogger.w(TAG, "主字幕 url 为空，跳过渲染: id=${primary.captionId}, language=${primary.language}")
            // A blank URL ends any running fallback chain, so the next failure starts a fresh
            // chain and shows the toast again.
            resetFallback()
            
            // 清除底部字幕
            subtitleViewBottom.turnOff(true)
            subtitleViewBottom.visibility = View.GONE
            
            // 清除底部字幕缓存
            this.primaryUrl = null
            return
        }
        
        // 显示底部视图
        subtitleViewBottom.visibility = View.VISIBLE
        
        // 检查 URL 是否变化
        if (primaryUrl != this.primaryUrl) {
            loadPrimarySubtitle(primary, primaryUrl)
        }
    }

    /**
     * 应用副字幕到顶部视图
     */
    private fun applySecondarySubtitle(state: CaptionInfo) {
        val secondary = state.secondaryCaption
        if (!state.isBilingual || secondary == null) {
            subtitleViewTop.visibility = View.GONE
            subtitleViewTop.turnOff(true)
            // Cancelling the job and bumping the token makes any download or parse callback
            // already under way discard its result before the current file is deleted.
            secondaryJob?.cancel()
            secondaryJob = null
            secondaryToken += 1
            deleteTempFile(secondaryFile)
            secondaryFile = null
            secondaryUrl = null
            return
        }
        
        // 字幕 URL 为空时跳过渲染
        val secondaryUrl = secondary.url
        if (secondaryUrl.isNullOrBlank()) {
            AppLogger.w(TAG, "副字幕 url 为空，跳过渲染: id=${secondary.captionId}, language=${secondary.language}")
            subtitleViewTop.turnOff(true)
            subtitleViewTop.visibility = View.GONE
            this.secondaryUrl = null
            return
        }
        
        // 显示顶部视图
        subtitleViewTop.visibility = View.VISIBLE
        
        // 检查 URL 是否变化
        if (secondaryUrl != this.secondaryUrl) {
            loadSecondarySubtitle(secondary, secondaryUrl)
        }
    }

    /**
     * 应用字幕状态到视图
     */
    private fun applyState(state: CaptionInfo) {
        AppLogger.i(
            TAG,
            "应用字幕状态: enabled=${state.isSubtitleEnabled}, primary=${state.primaryCaption?.language}, secondary=${state.secondaryCaption?.language}, bilingual=${state.isBilingual}"
        )
        
        // A disabled state or a missing primary clears both views, even when a secondary caption
        // is present.
        if (!state.isSubtitleEnabled || state.primaryCaption == null) {
            clearSubtitles()
            return
        }
        
        // 应用主字幕
        applyPrimarySubtitle(state)
        
        // 应用副字幕
        applySecondarySubtitle(state)
        
        // 应用样式
        applyStyle()
    }

    /**
     * 应用字幕样式（文字大小、颜色）
     * 使用默认样式
     */
    private fun applyStyle() {
        val textSize = DEFAULT_TEXT_SIZE
        subtitleViewBottom.setTextSize(textSize)
        subtitleViewTop.setTextSize(textSize)
        
        // 文字颜色：默认白色
        subtitleViewBottom.setTextColor(Color.WHITE)
        subtitleViewTop.setTextColor(Color.WHITE)
        
        // 文字阴影：默认开启
        val shadowColor = 0xe6000000.toInt()
        subtitleViewBottom.setShadowLayer(1f, 3f, 2f, shadowColor)
        subtitleViewTop.setShadowLayer(1f, 3f, 2f, shadowColor)
        
        // 背景：始终关闭
        subtitleViewBottom.closeBg()
        subtitleViewTop.closeBg()
    }

    /**
     * 启动字幕时钟
     * 
     * 从播放器获取当前播放位置并通过 SubtitleViewCallback 传递给字幕视图。
     */
    private fun startTimeSync() {
        // The compare-and-set makes registration happen once. A second initialize without release
        // does not add the callback twice, and stopTimeSync performs the matching reverse.
        if (!isInitialized.compareAndSet(false, true)) return
        
        // 注册到播放器作为回调监听器
        PlayerHolder.addCallback(playerCallback)
        
        // 初始状态
        playerPosition = PlayerHolder.getPositionMs()
        playerDuration = PlayerHolder.getDurationMs()
        playerPlaying = PlayerHolder.isPlaying()
        
        AppLogger.i(
            TAG, 
            "字幕时钟回调已绑定: position=${playerPosition}ms, duration=${playerDuration}ms, playing=$playerPlaying"
        )
    }

    /**
     * 生成字幕唯一键
     *
     * 优先使用 captionId，其次 URL，最后回退到语言编号和名称。
     */
    private fun captionKey(caption: BffExtCaption): String {
        // Example: captionId " 42 " gives "id:42". With no id but a URL, the key is "url:" plus
        // the URL. With neither, languageCode "en_US" and language "English" give
        // "lang:en-us|name:english". These keys identify captions in triedCaptionKeys.
        val captionId = caption.captionId?.trim().orEmpty()
        if (captionId.isNotEmpty()) return "id:$captionId"
        val url = caption.url?.trim().orEmpty()
        if (url.isNotEmpty()) return "url:$url"
        val languageCode = normalizeLanguage(caption.languageCode).orEmpty()
        val language = caption.language?.trim()?.lowercase(java.util.Locale.US).orEmpty()
        return "lang:$languageCode|name:$language"
    }

    /**
     * 重置自动兜底模式
     *
     * 在字幕切换成功或用户手动切换主字幕后调用。
     */
    private fun resetFallback() {
        fallbackActive = false
        triedCaptionKeys.clear()
    }

    /**
     * 清理临时字幕文件
     *
     * 会话结束时清理所有临时字幕文件。
     */
    private fun clearTempFiles() {
        AppLogger.i(TAG, "开始清理会话临时字幕文件: count=${tempFiles.size}")
        // The set is copied and cleared on the calling thread, so the IO coroutine works on the
        // snapshot. If coroutineScope is already null, nothing is launched and no file is deleted.
        val snapshot = tempFiles.toList()
        tempFiles.clear()
        coroutineScope?.launch(Dispatchers.IO) {
            snapshot.forEach { deleteTempFile(it) }
            val dir = getTempDir()
            if (dir.exists()) {
                // The directory scan uses the tv_sub_ prefix that downloadSubtitle gives its file
                // names. It also removes files that were never added to tempFiles, such as a
                // partial file left by an exception mid-copy.
                dir.listFiles()?.forEach { file ->
                    if (file.isFile && file.name.startsWith("tv_sub_")) {
                        file.delete()
                    }
                }
            }
            AppLogger.i(TAG, "会话临时字幕文件清理完成")
        }
    }

    /**
     * 删除临时字幕文件
     */
    private fun deleteTempFile(file: File?) {
        if (file == null) return
        val path = file.absolutePath
        val existed = file.exists()
        // A file that no longer exists counts as deleted, and it is removed from tempFiles either
        // way.
        val deleted = if (existed) file.delete() else true
        AppLogger.i(TAG, "删除临时字幕文件: path=$path, existed=$existed, deleted=$deleted")
        tempFiles.remove(file)
    }

    /**
     * 持有所有临时字幕文件，用于会话结束时批量清理
     */
    private val tempFiles = mutableSetOf<File>()

    /**
     * 下载字幕到本地临时文件
     *
     * @param url 字幕 URL
     * @param role 字幕角色（主字幕 / 副字幕）
     * @return 本地字幕文件，下载失败返回 null
     */
    private fun downloadSubtitle(url: String, role: String): File? {
        // Called inside withContext on the IO dispatcher. It returns null for a non-HTTP
        // connection, a non-2xx status, an empty body or any exception. The finally block
        // disconnects on every path, including the early returns.
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(url).openConnection() as? HttpURLConnection
            if (conn == null) {
                AppLogger.e(TAG, "$role 字幕下载失败: 无法创建 HttpURLConnection, url=$url")
                return null
            }
            // Timeouts are in milliseconds: 10 s to connect and 15 s for each read.
            conn.connectTimeout = 10_000
            conn.readTimeout = 15_000
            conn.instanceFollowRedirects = true
            conn.requestMethod = "GET"
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android TV)")
            conn.setRequestProperty("Accept", "*/*")
            // Reading responseCode sends the request. A redirect that HttpURLConnection does not
            // follow, such as one that changes protocol, leaves a 3xx code and fails the 2xx
            // check.
            val code = conn.responseCode
            val contentType = conn.contentType.orEmpty()
            if (code !in 200..299) {
                AppLogger.e(TAG, "$role 字幕下载失败: httpCode=$code, contentType=$contentType, url=$url")
                return null
            }

            val dir = getTempDir()
            if (!dir.exists()) dir.mkdirs()

            val ext = getSubtitleExtension(url)
            // The name has the form tv_sub_<millis>_<abs URL hash><ext>. The prefix must match the
            // scan in clearTempFiles.
            val fileName = "tv_sub_${System.currentTimeMillis()}_${abs(url.hashCode())}$ext"
            val file = File(dir, fileName)

            var total = 0L
            conn.inputStream.use { input ->
                FileOutputStream(file).use { fos ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        // read returns -1 at end of stream, so any non-positive count ends the
                        // copy.
                        if (n <= 0) break
                        fos.write(buffer, 0, n)
                        total += n
                    }
                    fos.flush()
                }
            }
            // A zero-byte body counts as a failure, and its file is removed so an empty file never
            // reaches the view.
            if (total <= 0L) {
                file.delete()
                AppLogger.e(TAG, "$role 字幕下载失败: 文件为空, url=$url")
                return null
            }
            tempFiles.add(file)
            // The preview is used only in the log line.
            val preview = readPreview(file)
            AppLogger.i(
                TAG,
                "$role 字幕下载成功: httpCode=$code, contentType=$contentType, bytes=$total, path=${file.absolutePath}, preview=$preview"
            )
            file
        } catch (e: Exception) {
            AppLogger.e(TAG, "$role 字幕下载异常: ${e.message}, url=$url")
            null
        } finally {
            conn?.disconnect()
        }
    }

    private fun getTempDir(): File {
        // The directory sits under the application cache directory, taken from the bottom view's
        // context.
        return File(subtitleViewBottom.context.applicationContext.cacheDir, "tv_subtitles_temp")
    }

    /**
     * 从 URL 提取字幕文件扩展名
     */
    private fun getSubtitleExtension(url: String): String {
        val path = url.substringBefore("?")
        val dotIndex = path.lastIndexOf('.')
        if (dotIndex < 0 || dotIndex >= path.length - 1) return ".srt"
        val ext = path.substring(dotIndex).lowercase(java.util.Locale.ROOT)
        return when (ext) {
            ".srt", ".ass", ".ssa", ".vtt", ".ttml", ".sub", ".stl" -> ext
            else -> ".srt"
        }
    }

    /**
     * 清除所有字幕
     */
    private fun clearSubtitles() {
        // 取消下载任务
        primaryJob?.cancel()
        // Cancelling alone may not stop a blocking read or a parse callback already queued.
        // Bumping both tokens makes those late results fail their checks and discard themselves.
        secondaryJob?.cancel()
        primaryJob = null
        secondaryJob = null
        primaryToken += 1
        secondaryToken += 1
        
        // 清除底部视图
        subtitleViewBottom.turnOff(true)
        subtitleViewBottom.visibility = View.GONE
        
        // 清除顶部视图
        subtitleViewTop.turnOff(true)
        subtitleViewTop.visibility = View.GONE
        
        // 释放临时文件
        deleteTempFile(primaryFile)
        deleteTempFile(secondaryFile)
        primaryFile = null
        primaryCaptionId = null
        secondaryFile = null
        primaryUrl = null
        secondaryUrl = null
        resetFallback()
    }

    /**
     * 初始化渲染器
     * 启动字幕时钟并订阅字幕状态
     *
     * @param scope 协程作用域
     */
    fun initialize(scope: CoroutineScope) {
        // The scope must be stored before collection starts, because both loaders return without
        // loading when it is null.
        coroutineScope = scope
        startTimeSync()
        // 每次初始化都重绑字幕引擎
        initView(subtitleViewBottom)
        initView(subtitleViewTop)
        
        // 订阅字幕状态变化
        scope.launch {
            // applyState does not suspend, so each emission is applied in full. The downloads run
            // in their own jobs, which collectLatest does not cancel.
            subtitleManager.state.collectLatest {
                applyState(it)
            }
        }
        
        AppLogger.i(TAG, "字幕渲染器初始化完成")
    }

    /**
     * 统一初始化字幕视图行为
     *
     * 应在绑定 controller 前完成控件准备和引擎重置。
     *
     * @param view 字幕视图
     */
    private fun initView(view: SimpleSubtitleView) {
        // 绑定 controller 前先执行 reset
        resetView(view, "init_before_bind")
        // 水平居中 + 垂直居中
        view.setGravity(android.view.Gravity.CENTER)
        view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
        view.initSubtitle(object : SubtitleViewCallback {
            override fun getCurrentPosition(): Long {
                // The offset is read from the current state on every call, so offset changes take
                // effect without reloading the file. Example: raw 5000 with offset 500 gives 5500;
                // raw 1000 with offset -3000 is clamped to 0.
                val offsetMs = subtitleManager.state.value.offsetMs
                val rawPos = playerPosition
                val finalPos = (rawPos + offsetMs).coerceAtLeast(0L)
                logPosition(rawPos, finalPos, offsetMs, true)
                return finalPos
            }

            override fun getSpeed(): Float? {
                return speed
            }

            override fun isPlaying(): Boolean {
                return playerPlaying
            }
        }, false)
    }

    /**
     * 判断字幕是否为英文
     */
    private fun isEnglish(caption: BffExtCaption): Boolean {
        // Example: "en", "EN-us" and "en_US" match through the code. For the language text,
        // "English" matches, and "chi/eng" matches through the regex. "bengali" does not match,
        // because a letter precedes "eng".
        val languageCode = normalizeLanguage(caption.languageCode)
        if (languageCode == "en" || languageCode?.startsWith("en-") == true) return true
        val languageText = caption.language?.trim().orEmpty().lowercase(java.util.Locale.US)
        if (languageText.contains("english")) return true
        return englishRegex.containsMatchIn(languageText)
    }

    /**
     * 加载主字幕
     */
    private fun loadPrimarySubtitle(caption: BffExtCaption, url: String) {
        // Before initialize or after release, nothing loads, and primaryUrl stays unchanged, so
        // the next emission tries again.
        val scope = coroutineScope ?: return
        val currentKey = captionKey(caption)
        // While a chain is active, a caption that is not in triedCaptionKeys was selected by
        // something other than tryFallback, so the chain ends. A caption that tryFallback picked
        // is already in the set, so the chain continues.
        if (fallbackActive && currentKey !in triedCaptionKeys) {
            AppLogger.i(
                TAG,
                "检测到外部主字幕切换，终止自动兜底链: id=${caption.captionId}, language=${caption.language}"
            )
            resetFallback()
        }
        if (fallbackActive) triedCaptionKeys.add(currentKey)
        primaryToken += 1
        val requestToken = primaryToken
        // The previous id, URL and file are captured before primaryUrl is overwritten, so the
        // failure paths can restore them.
        val previousPrimaryCaptionId = primaryCaptionId
        val previousPrimaryUrl = primaryUrl
        val previousPrimaryFile = primaryFile
        primaryUrl = url
        primaryJob?.cancel()
        primaryJob = scope.launch {
            AppLogger.i(
                TAG,
                "准备下载主字幕: token=$requestToken, id=${caption.captionId}, language=${caption.language}, url=$url"
            )
            val file = withContext(Dispatchers.IO) { downloadSubtitle(url, "primary") }
            // A newer load or a clear changed the token, or tryFallback or rollbackPrimary changed
            // primaryUrl. The stale file is deleted so it is not left in the directory.
            if (requestToken != primaryToken || primaryUrl != url) {
                deleteTempFile(file)
                return@launch
            }
            if (file == null) {
                // A true result means another caption was selected, and its state emission starts
                // a new load, so this job stops. The view keeps whatever it last showed.
                if (tryFallback(caption, requestToken, url, "download_failed")) {
                    return@launch
                }
                
                // 如果旧字幕文件存在且可用，回退到旧字幕
                if (previousPrimaryFile != null && previousPrimaryFile.exists()) {
                    primaryFile = previousPrimaryFile
                    subtitleViewBottom.visibility = View.VISIBLE
                    subtitleViewBottom.turnOff(false)
                    subtitleViewBottom.refreshImmediately()
                    AppLogger.w(
                        TAG,
                        "主字幕下载失败，已回退到上次可用字幕: token=$requestToken, id=${caption.captionId}, language=${caption.language}, failedUrl=$url, fallbackUrl=$previousPrimaryUrl, fallbackPath=${previousPrimaryFile.absolutePath}"
                    )
                } else {
                    subtitleViewBottom.turnOff(true)
                    subtitleViewBottom.visibility = View.GONE
                    primaryUrl = null
                    primaryFile = null
                    AppLogger.e(
                        TAG,
                        "主字幕下载失败: token=$requestToken, id=${caption.captionId}, language=${caption.language}, url=$url"
                    )
                }
                
                // The runtime's selection is moved back to the previously loaded caption so it
                // matches what is shown. Then the chain is ended.
                rollbackPrimary(previousPrimaryCaptionId, caption.captionId, requestToken)
                resetFallback()
                return@launch
            }
            // The old file is deleted only now, after the new one downloaded, so the
            // download-failure branch above can still fall back to it.
            deleteTempFile(primaryFile)
            primaryFile = file
            val path = file.absolutePath
            AppLogger.i(
                TAG,
                "主字幕下载完成，开始加载本地文件: token=$requestToken, path=$path, unicode=$DEFAULT_SUBTITLE_UNICODE"
            )
            subtitleViewBottom.setSubtitlePath(path, DEFAULT_SUBTITLE_UNICODE)
            // Parsing reports back through this callback, possibly after a newer request, so the
            // token and URL are checked again before the view is touched.
            subtitleViewBottom.selectSubtitle(path, DEFAULT_SUBTITLE_UNICODE) { isSuccess ->
                if (requestToken != primaryToken || primaryUrl != url) return@selectSubtitle
                if (isSuccess) {
                    resetFallback()
                    primaryCaptionId = caption.captionId
                    subtitleViewBottom.turnOff(false)
                    subtitleViewBottom.refreshImmediately()
                    AppLogger.i(
                        TAG,
                        "主字幕加载成功: token=$requestToken, id=${caption.captionId}, language=${caption.language}, path=$path"
                    )
                } else {
                    // The previous file was already deleted before parsing, so this path cannot
                    // fall back to it; only tryFallback or rollbackPrimary can recover.
                    deleteTempFile(primaryFile)
                    primaryFile = null
                    primaryCaptionId = null
                    if (tryFallback(caption, requestToken, url, "parse_failed")) return@selectSubtitle
                    subtitleViewBottom.turnOff(true)
                    subtitleViewBottom.visibility = View.GONE
                    primaryUrl = null
                    rollbackPrimary(previousPrimaryCaptionId, caption.captionId, requestToken)
                    resetFallback()
                    AppLogger.e(
                        TAG,
                        "主字幕加载失败: token=$requestToken, id=${caption.captionId}, language=${caption.language}, path=$path"
                    )
                }
            }
        }
    }

    /**
     * 加载副字幕
     */
    private fun loadSecondarySubtitle(caption: BffExtCaption, url: String) {
        // Unlike the primary, the secondary has no fallback chain or rollback. Any failure hides
        // the top view.
        val scope = coroutineScope ?: return
        secondaryToken += 1
        val requestToken = secondaryToken
        secondaryUrl = url
        secondaryJob?.cancel()
        secondaryJob = scope.launch {
            AppLogger.i(
                TAG,
                "准备下载副字幕: token=$requestToken, id=${caption.captionId}, language=${caption.language}, url=$url"
            )
            val file = withContext(Dispatchers.IO) { downloadSubtitle(url, "secondary") }
            if (requestToken != secondaryToken || secondaryUrl != url) {
                deleteTempFile(file)
                return@launch
            }
            if (file == null) {
                subtitleViewTop.turnOff(true)
                subtitleViewTop.visibility = View.GONE
                // Clearing the URL lets the same secondary URL be retried on the next emission.
                secondaryUrl = null
                secondaryFile = null
                AppLogger.e(
                    TAG,
                    "副字幕下载失败: token=$requestToken, id=${caption.captionId}, language=${caption.language}, url=$url"
                )
                return@launch
            }
            // The new file replaces the old one, which is deleted first so only one secondary file
            // is kept.
            deleteTempFile(secondaryFile)
            secondaryFile = file
            val path = file.absolutePath
            AppLogger.i(
                TAG,
                "副字幕下载完成，开始加载本地文件: token=$requestToken, path=$path, unicode=$DEFAULT_SUBTITLE_UNICODE"
            )
            subtitleViewTop.setSubtitlePath(path, DEFAULT_SUBTITLE_UNICODE)
            subtitleViewTop.selectSubtitle(path, DEFAULT_SUBTITLE_UNICODE) { isSuccess ->
                if (requestToken != secondaryToken || secondaryUrl != url) return@selectSubtitle
                if (isSuccess) {
                    subtitleViewTop.turnOff(false)
                    subtitleViewTop.refreshImmediately()
                    AppLogger.i(
                        TAG,
                        "副字幕加载成功: token=$requestToken, id=${caption.captionId}, language=${caption.language}, path=$path"
                    )
                } else {
                    subtitleViewTop.turnOff(true)
                    subtitleViewTop.visibility = View.GONE
                    secondaryUrl = null
                    deleteTempFile(secondaryFile)
                    secondaryFile = null
                    AppLogger.e(
                        TAG,
                        "副字幕加载失败: token=$requestToken, id=${caption.captionId}, language=${caption.language}, path=$path"
                    )
                }
            }
        }
    }

    /**
     * 记录字幕时间轴调试日志（带节流）
     * 每5秒输出一次，避免日志过多
     *
     * @param rawPosition 原始播放位置
     * @param finalPosition 调整后的位置
     * @param offset 偏移量
     * @param useCache 是否使用缓存的播放位置
     */
    private fun logPosition(rawPosition: Long, finalPosition: Long, offset: Long, useCache: Boolean) {
        val now = System.currentTimeMillis()
        // The first call always logs because lastLogTime starts at 0. After that, logging happens
        // at most once per 5000 ms, however often the view polls the clock.
        if (now - lastLogTime < SUBTITLE_LOG_INTERVAL_MS) return
        lastLogTime = now
        AppLogger.i(
            TAG,
            "字幕时钟: raw=${rawPosition}ms, final=${finalPosition}ms, offset=${offset}ms, playing=$playerPlaying, duration=${playerDuration}ms, useCache=$useCache"
        )
    }

    /**
     * 统一语言编号格式
     */
    private fun normalizeLanguage(languageCode: String?): String? {
        // Example: " en_US " becomes "en-us". Null or blank input gives null.
        return languageCode?.trim()?.replace('_', '-')?.lowercase(java.util.Locale.US)?.takeIf { it.isNotEmpty() }
    }

    /**
     * 选择自动兜底字幕
     */
    private fun pickFallbackCaption(): BffExtCaption? {
        // Example: captions are [fr, en, es] and fr failed, so tried is {fr} and en is picked. If
        // en fails, tried is {fr, en} and es is picked. After that, null is returned. English
        // candidates come first; otherwise list order decides.
        val candidates = subtitleManager.state.value.captions.filter { !it.url.isNullOrBlank() }
        if (candidates.isEmpty()) return null
        return candidates.firstOrNull { isEnglish(it) && captionKey(it) !in triedCaptionKeys }
            ?: candidates.firstOrNull { captionKey(it) !in triedCaptionKeys }
    }

    /**
     * 读取文件预览
     */
    private fun readPreview(file: File): String {
        // At most the first 256 bytes are decoded with the default charset. Line breaks are
        // escaped and the text is cut to 120 characters. An empty file or any error gives "".
        return try {
            file.inputStream().buffered().use { input ->
                val buffer = ByteArray(256)
                val n = input.read(buffer)
                if (n <= 0) return ""
                String(buffer, 0, n).replace("\n", "\\n").replace("\r", "\\r").take(120)
            }
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * 释放渲染器资源
     * 清除字幕并取消时钟任务
     */
    fun release() {
        // Order matters here. clearSubtitles cancels jobs and deletes the current files, and the
        // views are reset. The player callback is unregistered. clearTempFiles runs before the
        // scope is nulled, because it launches on that scope.
        clearSubtitles()
        resetView(subtitleViewBottom, "release_bottom")
        resetView(subtitleViewTop, "release_top")
        stopTimeSync()
        clearTempFiles()
        coroutineScope = null
        AppLogger.i(TAG, "字幕渲染器已释放")
    }

    /**
     * 重置字幕引擎资源
     *
     * @param view 字幕视图
     * @param reason 重置原因
     */
    private fun resetView(view: SimpleSubtitleView, reason: String) {
        // runCatching keeps a failing engine reset from aborting initialize or release.
        runCatching {
            view.reset()
            AppLogger.i(TAG, "字幕引擎已重置: reason=$reason")
        }.onFailure { throwable ->
            AppLogger.w(TAG, "字幕引擎重置失败: reason=$reason, error=${throwable.message}")
        }
    }

    /**
     * Returns without action when there is no previous id, when the previous id is the failed
     * caption itself, when it is no longer in the list, or when its URL is blank. primaryUrl is
     * set before selectCaption, so the resulting emission matches the cached URL and
     * applyPrimarySubtitle does not start a new load.
     */
    private fun rollbackPrimary(previousPrimaryCaptionId: String?, failedCaptionId: String?, requestToken: Long) {
        val rollbackId = previousPrimaryCaptionId?.takeIf { it.isNotBlank() } ?: return
        if (rollbackId == failedCaptionId) return
        val rollbackCaption = subtitleManager.state.value.captions.firstOrNull { it.captionId == rollbackId } ?: return
        if (rollbackCaption.url.isNullOrBlank()) return
        primaryUrl = rollbackCaption.url
        primaryCaptionId = rollbackCaption.captionId
        subtitleManager.selectCaption(rollbackCaption)
        AppLogger.w(
            TAG,
            "主字幕下载失败后回滚选中项: token=$requestToken, failedId=$failedCaptionId, rollbackId=$rollbackId"
        )
    }

    /**
     * Shows at most one toast per 2000 ms, even if several failures arrive together.
     */
    private fun showDownloadFailedToast() {
        val now = System.currentTimeMillis()
        if (now - lastSubtitleFailToastTime < SUBTITLE_FAIL_TOAST_INTERVAL_MS) return
        lastSubtitleFailToastTime = now
        ToastUtils.show(R.string.tv_player_subtitle_download_failed)
    }

    /**
     * The first failure of a chain shows the toast and starts an empty tried set. Both the failed
     * and the next key are recorded before selection, so loadPrimarySubtitle sees the next caption
     * as part of the chain. primaryUrl is nulled so that caption loads even if its URL equals the
     * cached one. Returns false when candidates are exhausted, leaving the caller to reset the
     * chain.
     */
    private fun tryFallback(failedCaption: BffExtCaption, requestToken: Long, failedUrl: String?, failReason: String): Boolean {
        if (!fallbackActive) {
            showDownloadFailedToast()
            fallbackActive = true
            triedCaptionKeys.clear()
        }
        triedCaptionKeys.add(captionKey(failedCaption))
        val nextCaption = pickFallbackCaption()
        if (nextCaption == null) {
            AppLogger.w(
                TAG,
                "主字幕兜底候选已耗尽: token=$requestToken, failedId=${failedCaption.captionId}, failedUrl=$failedUrl, reason=$failReason"
            )
            return false
        }
        val nextKey = captionKey(nextCaption)
        triedCaptionKeys.add(nextKey)
        primaryUrl = null
        subtitleManager.selectCaption(nextCaption)
        AppLogger.w(
            TAG,
            "主字幕自动兜底切换: token=$requestToken, reason=$failReason, failedId=${failedCaption.captionId}, nextId=${nextCaption.captionId}, nextLanguage=${nextCaption.language}, tried=${triedCaptionKeys.size}"
        )
        return true
    }

    /**
     * 停止字幕时钟
     */
    private fun stopTimeSync() {
        // The callback is unregistered only if startTimeSync registered it, so extra calls have no
        // effect.
        if (!isInitialized.compareAndSet(true, false)) return
        PlayerHolder.removeCallback(playerCallback)
        AppLogger.i(TAG, "字幕时钟回调已解绑")
    }

    companion object {
        private const val TAG = "TvSubtitleRenderer"
        /** 默认字幕文字大小 */
        private const val DEFAULT_TEXT_SIZE = 22f
        /** 本地字幕文件的解析编码 */
        private const val DEFAULT_SUBTITLE_UNICODE = "UTF-8"
        /** 字幕日志输出间隔（毫秒） */
        private const val SUBTITLE_LOG_INTERVAL_MS = 5000L
        /** 自动兜底提示时间间隔（毫秒） */
        private const val SUBTITLE_FAIL_TOAST_INTERVAL_MS = 2000L
        /**
         * Matches "eng" only when no lowercase letter sits on either side, as in "eng" or
         * "chi-eng", and not in "bengali".
         */
        private val englishRegex = Regex("(^|[^a-z])eng([^a-z]|$)")
    }
}
