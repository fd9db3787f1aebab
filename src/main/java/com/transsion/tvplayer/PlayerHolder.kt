package com.transsion.tvplayer

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.VideoPlayer
import com.transsion.player.config.RenderType
import com.transsion.player.enum_.ScaleMode
import info.TrackGroup
import logging.AppLogger
import player.PlayerConfigManager
import playback.PlayerListener
import source.MediaSource
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's one player: plays a [StreamInfo] through the [VideoPlayer] facade, reports playback to
 * [PlayerCallback]s, and owns the video view that screens move between their containers.
 */
object PlayerHolder {

    private const val TAG = "PlayerHolder"

    /** How often [PlayerCallback.onProgress] is sent while playing. */
    const val PROGRESS_INTERVAL_MS = 500L

    /** A video track of the playing stream: its index for [selectVideoTrack] and its height as text. */
    data class PlayerVideoTrack(val index: Int, val resolution: String)

    private val mainHandler = Handler(Looper.getMainLooper())
    private val callbacks = CopyOnWriteArrayList<PlayerCallback>()
    private val player = VideoPlayer()
    private var stream: StreamInfo? = null
    /** Whether the engine holds [stream]; false before the first play and after [release]. */
    private var opened = false
    /** Where [release] left the stream, so [play] can reopen it there. */
    private var releasedPositionMs = 0L
    private var playerView: FrameLayout? = null
    private var videoView: View? = null

    private val progressTask = object : Runnable {
        override fun run() {
            dispatchProgress()
            if (isPlaying()) mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    private val listener = object : PlayerListener {
        override fun onPrepare() = callbacks.forEach { it.onPrepared(); it.onReady() }

        override fun onPlay() {
            mainHandler.removeCallbacks(progressTask)
            mainHandler.post(progressTask)
            callbacks.forEach { it.onPlay() }
        }

        override fun onPause() {
            mainHandler.removeCallbacks(progressTask)
            dispatchProgress()
            callbacks.forEach { it.onPaused() }
        }

        override fun onBufferingStart() = callbacks.forEach { it.onBufferingStart() }

        override fun onBufferingEnd() = callbacks.forEach { it.onBufferingEnd() }

        override fun onRenderFirstFrame() = callbacks.forEach { it.onFirstFrameRendered() }

        override fun onCompletion() {
            mainHandler.removeCallbacks(progressTask)
            dispatchProgress()
            callbacks.forEach { it.onCompletion() }
        }

        override fun onError(errorCode: Int, errorMessage: String) {
            mainHandler.removeCallbacks(progressTask)
            AppLogger.w(TAG, "播放错误: code=$errorCode, message=$errorMessage, url=${stream?.url}")
            callbacks.forEach { it.onError(errorCode, errorMessage) }
        }
    }

    init {
        player.addListener(listener)
        player.setAutoPlay(true)
    }

    fun addCallback(callback: PlayerCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun removeCallback(callback: PlayerCallback) {
        callbacks.remove(callback)
    }

    /** Plays [stream] from its start; it becomes [currentStream]. */
    fun play(stream: StreamInfo) {
        this.stream = stream
        open(stream, 0L)
    }

    /** Resumes; after [release] the current stream is opened again where it was left. */
    fun play() {
        if (opened) {
            player.play()
        } else {
            stream?.let { open(it, releasedPositionMs) }
        }
    }

    fun pause() {
        if (opened) player.pause()
    }

    fun seekTo(positionMs: Long) {
        if (opened) player.seekTo(positionMs) else releasedPositionMs = positionMs
        dispatchProgress()
    }

    fun isPlaying(): Boolean = opened && player.isPlaying()

    fun getPositionMs(): Long = if (opened) player.getCurrentPosition() else 0L

    fun getDurationMs(): Long = if (opened) player.getDuration() else 0L

    fun currentStream(): StreamInfo? = stream

    fun setSpeed(speed: Float) {
        player.setSpeed(speed)
        dispatchProgress()
    }

    /** "fit" (letterbox), "fill" (crop) or "stretch", as the settings panel's aspect values. */
    fun setAspectRatio(value: String) {
        player.setScaleMode(
            when (value) {
                "fill" -> ScaleMode.SCALE_ASPECT_FILL
                "stretch" -> ScaleMode.SCALE_TO_FILL
                else -> ScaleMode.SCALE_ASPECT_FIT
            }
        )
    }

    /** Video tracks of known height (an HLS master's variants, a DASH manifest's representations). */
    fun videoTracks(): List<PlayerVideoTrack> =
        videoGroup()?.sizes?.mapIndexedNotNull { index, size ->
            size.second.takeIf { it > 0 }?.let { PlayerVideoTrack(index, it.toString()) }
        }.orEmpty()

    /** @return false when the stream has no such video track */
    fun selectVideoTrack(index: Int): Boolean {
        val group = videoGroup() ?: return false
        if (index !in group.sizes.indices) return false
        player.selectTrack(group, index)
        return true
    }

    /** Height of the shown video as text; null while no video is shown. */
    fun getVideoHeightText(): String? = if (opened) player.getVideoHeight().takeIf { it > 0 }?.toString() else null

    /** Frees the engine; [currentStream] and its position are kept for [play]. */
    fun release() {
        if (opened) releasedPositionMs = player.getCurrentPosition()
        opened = false
        mainHandler.removeCallbacks(progressTask)
        player.release()
    }

    /* ── The video view ── */

    /** Puts the video view into [container], creating it for [activity] when needed. */
    fun setupPlayerInContainer(activity: Activity, container: ViewGroup) {
        if (playerView?.context !== activity) createPlayerView(activity)
        moveViewTo(container)
    }

    /** Moves the video view (under any other child) into [parent]. */
    fun moveViewTo(parent: ViewGroup) {
        val view = playerView ?: return
        if (view.parent === parent) return
        (view.parent as? ViewGroup)?.removeView(view)
        parent.addView(view, 0, matchParent())
    }

    fun detachPlayerView() {
        val view = playerView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /**
     * Builds a new engine and video view in [container] and reopens the current stream where it
     * was. @return false when there is no stream to reopen
     */
    fun recreatePlayer(activity: Activity, container: ViewGroup, reason: String): Boolean {
        val target = stream ?: return false
        val position = if (opened) player.getCurrentPosition() else releasedPositionMs
        AppLogger.i(TAG, "重建播放器: reason=$reason, stream=${target.streamId}, position=${position}ms")
        release()
        createPlayerView(activity)
        moveViewTo(container)
        open(target, position)
        return true
    }

    /** Replaces only the video view and gives the new one to the engine. */
    fun recreateSurfaceView(activity: Activity, container: ViewGroup, reason: String): Boolean {
        val view = playerView
        if (view == null || view.context !== activity) {
            createPlayerView(activity)
        } else {
            videoView?.let { view.removeView(it) }
            view.addView(createVideoView(activity), 0, matchParent())
            attachSurface(reason)
        }
        moveViewTo(container)
        return true
    }

    /** Hands the video view to the engine again. */
    fun attachSurface(reason: String) {
        when (val view = videoView) {
            is SurfaceView -> player.setSurfaceView(view)
            is TextureView -> player.setTextureView(view)
        }
        AppLogger.d(TAG, "绑定画面: reason=$reason, view=${videoView?.javaClass?.simpleName}")
    }

    /** The video fills its container again (undoes [updateSourceSize]). */
    fun resetViewLayout() {
        videoView?.apply {
            layoutParams = matchParent()
            translationY = 0f
        }
    }

    /** Lays the video out at [width] x [height], centred across and moved down by [offsetY]. */
    fun updateSourceSize(width: Int, height: Int, offsetY: Float) {
        if (width <= 0 || height <= 0) return resetViewLayout()
        videoView?.apply {
            layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL)
            translationY = offsetY
        }
    }

    private fun open(stream: StreamInfo, startMs: Long) {
        val headers = if (stream.signCookie.isBlank()) emptyMap() else mapOf("Cookie" to stream.signCookie)
        AppLogger.i(TAG, "打开播放流: id=${stream.streamId}, format=${stream.format}, resolution=${stream.resolution}, start=${startMs}ms")
        player.setDataSource(MediaSource(stream.url, headers))
        opened = true
        if (startMs > 0L) player.seekTo(startMs)
        attachSurface("open")
        player.prepare()
    }

    private fun createPlayerView(context: Context) {
        detachPlayerView()
        playerView = FrameLayout(context).apply { addView(createVideoView(context), matchParent()) }
        attachSurface("create_view")
    }

    private fun createVideoView(context: Context): View {
        val view = if (PlayerConfigManager.getConfig().renderType == RenderType.TEXTURE_VIEW) {
            TextureView(context)
        } else {
            SurfaceView(context)
        }
        videoView = view
        return view
    }

    private fun videoGroup(): TrackGroup? =
        if (opened) player.getTrackInfo()?.groups?.firstOrNull { it.type == TrackGroup.TYPE_VIDEO } else null

    private fun dispatchProgress() {
        val position = getPositionMs()
        val duration = getDurationMs()
        callbacks.forEach { it.onProgress(position, duration) }
    }

    private fun matchParent() = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
}
