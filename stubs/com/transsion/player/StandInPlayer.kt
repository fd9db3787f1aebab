package com.transsion.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.SurfaceView
import android.view.TextureView
import com.transsion.player.enum_.ScaleMode
import config.VodConfig
import info.PlayerStats
import info.TrackGroup
import info.TrackInfo
import playback.MediaPlayer
import playback.PlayerListener
import source.MediaSource
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the player SDK's engines (the ExoPlayer-based exo.ExoPlayerImpl and the native
 * app.player.NativePlayerImpl both extend it). Nothing is decoded or drawn: [prepare] reads the
 * stream document at the source URL on a worker thread ([StreamProbe]: duration, live or not, video
 * frame sizes); while playing, a clock advances with the main looper's uptime times the speed, and
 * reaching the duration reports completion. An unreachable URL or an unknown document reports
 * [PlayerListener.onError]. Events are delivered on the main looper.
 */
open class StandInPlayer(@Suppress("UNUSED_PARAMETER") context: Context) : MediaPlayer {

    protected val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<PlayerListener>()
    private var eventListener: PlayerListener? = null

    private var source: MediaSource? = null
    private var stream: StreamProbe.Result? = null
    private var state = State.IDLE
    /** Bumped on every new load, so a probe that finishes late for an older source is dropped. */
    private var loadToken = 0
    private var selectedTrack = 0

    private var playing = false
    private var playWhenReady = false
    private var firstFrameRendered = false
    /** Position when the clock last started or jumped, and the uptime it did so at. */
    private var basePositionMs = 0L
    private var baseUptimeMs = 0L

    private var speed = 1f
    private var loop = false
    private var autoPlay = false
    private var mute = false
    private var vodConfig = VodConfig()

    private val completionTask = Runnable { checkCompletion() }

    private enum class State { IDLE, PREPARING, READY, ENDED }

    override fun setDataSource(mediaSource: MediaSource) {
        stopClock()
        source = mediaSource
        stream = null
        state = State.IDLE
        loadToken++
        selectedTrack = 0
        firstFrameRendered = false
        basePositionMs = 0L
    }

    override fun getDataSource(): MediaSource? = source

    override fun prepare() {
        val src = source ?: return
        if (state != State.IDLE) return
        state = State.PREPARING
        val token = ++loadToken
        val config = vodConfig
        emit { it.onBufferingStart() }
        Thread({
            val result = runCatching {
                StreamProbe.probe(src.url, src.headers, config.connectTimeoutMs, config.readTimeoutMs)
            }
            handler.post { onProbed(token, result) }
        }, "stand-in-player-probe").start()
    }

    private fun onProbed(token: Int, result: Result<StreamProbe.Result>) {
        if (token != loadToken || state != State.PREPARING) return
        emit { it.onBufferingEnd() }
        val probed = result.getOrElse { error ->
            state = State.IDLE
            emit { it.onError(ERROR_SOURCE, error.message ?: error.toString()) }
            return
        }
        stream = probed
        state = State.READY
        basePositionMs = clampPosition(source?.getMediaItem()?.getPosition() ?: 0L)
        emit { it.onPrepare() }
        if (autoPlay || playWhenReady) startClock()
    }

    override fun play() {
        when (state) {
            State.READY -> if (!playing) startClock()
            State.ENDED -> {
                basePositionMs = 0L
                state = State.READY
                startClock()
            }
            else -> playWhenReady = true
        }
    }

    override fun pause() {
        playWhenReady = false
        if (!playing) return
        stopClock()
        emit { it.onPause() }
    }

    override fun stop() {
        stopClock()
        playWhenReady = false
        state = State.IDLE
        loadToken++
        basePositionMs = 0L
    }

    override fun reset() {
        stop()
        source = null
        stream = null
    }

    override fun release() {
        reset()
        listeners.clear()
        eventListener = null
    }

    override fun seekTo(mills: Long) {
        if (state != State.READY && state != State.ENDED) {
            // a pending seek: reported at once, and [prepare] starts from it
            source?.getMediaItem()?.setPosition(mills)
            basePositionMs = mills.coerceAtLeast(0L)
            return
        }
        basePositionMs = clampPosition(mills)
        baseUptimeMs = SystemClock.uptimeMillis()
        if (state == State.ENDED && basePositionMs < durationMs()) state = State.READY
        scheduleCompletion()
    }

    override fun getCurrentPosition(): Long {
        if (!playing) return basePositionMs
        val elapsed = ((SystemClock.uptimeMillis() - baseUptimeMs) * speed).toLong()
        return clampPosition(basePositionMs + elapsed)
    }

    override fun getDuration(): Long = durationMs()

    override fun isPlaying(): Boolean = playing

    override fun isPaused(): Boolean = state == State.READY && !playing

    override fun isComplete(): Boolean = state == State.ENDED

    override fun isReady(): Boolean = state == State.READY || state == State.ENDED

    override fun isLive(): Boolean = stream?.live == true

    override fun setSpeed(speed: Float) {
        if (speed <= 0f) return
        basePositionMs = getCurrentPosition()
        baseUptimeMs = SystemClock.uptimeMillis()
        this.speed = speed
        scheduleCompletion()
    }

    /** Nothing is heard or drawn here, so volume, scale mode and the output view change nothing. */
    override fun setVolume(volume: Float) {}

    override fun setMute(mute: Boolean) {
        this.mute = mute
    }

    override fun isMute(): Boolean = mute

    override fun setLoop(isLoop: Boolean) {
        loop = isLoop
    }

    override fun setAutoPlay(isAutoPlay: Boolean) {
        autoPlay = isAutoPlay
    }

    /** Decoding is not done here, so the choice changes nothing. */
    override fun enableHardwareDecoder(enable: Boolean) {}

    override fun setVodConfig(vodConfig: VodConfig) {
        this.vodConfig = vodConfig
    }

    override fun setScaleMode(scaleMode: ScaleMode) {}

    override fun setSurfaceView(surfaceView: SurfaceView) {}

    override fun setTextureView(textureView: TextureView) {}

    /** No frame is ever drawn, so there is nothing to clear. */
    override fun clearScreen() {}

    override fun getVideoSize(): Pair<Int, Int> = Pair(getVideoWidth(), getVideoHeight())

    override fun getVideoWidth(): Int = if (isReady()) currentSize().first else 0

    override fun getVideoHeight(): Int = if (isReady()) currentSize().second else 0

    override fun getTrackInfo(): TrackInfo? {
        val sizes = stream?.videoSizes ?: return null
        return TrackInfo(listOf(TrackGroup(TrackGroup.TYPE_VIDEO, sizes, selectedTrack)))
    }

    override fun selectTrack(mediaTrackGroup: TrackGroup, index: Int) {
        val sizes = stream?.videoSizes ?: return
        if (mediaTrackGroup.type == TrackGroup.TYPE_VIDEO && index in sizes.indices) selectedTrack = index
    }

    override fun getPlayerInfo(): PlayerStats? =
        if (isReady()) PlayerStats(getVideoWidth(), getVideoHeight(), speed) else null

    override fun setEventListener(listener: PlayerListener) {
        eventListener = listener
    }

    override fun addListener(listener: PlayerListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    private fun currentSize(): Pair<Int, Int> = stream?.videoSizes?.getOrNull(selectedTrack) ?: Pair(0, 0)

    /** A live stream has no end: its duration is 0 and its clock is not capped. */
    private fun durationMs(): Long = stream?.takeIf { !it.live }?.durationMs ?: 0L

    private fun clampPosition(ms: Long): Long {
        val duration = durationMs()
        return if (duration > 0) ms.coerceIn(0L, duration) else ms.coerceAtLeast(0L)
    }

    private fun startClock() {
        playWhenReady = true
        playing = true
        baseUptimeMs = SystemClock.uptimeMillis()
        emit { it.onPlay() }
        if (!firstFrameRendered) {
            firstFrameRendered = true
            emit { it.onRenderFirstFrame() }
        }
        scheduleCompletion()
    }

    private fun stopClock() {
        if (playing) basePositionMs = getCurrentPosition()
        playing = false
        handler.removeCallbacks(completionTask)
    }

    private fun scheduleCompletion() {
        handler.removeCallbacks(completionTask)
        val duration = durationMs()
        if (!playing || duration <= 0) return
        val remaining = duration - getCurrentPosition()
        handler.postDelayed(completionTask, (remaining / speed).toLong().coerceAtLeast(0L) + 1)
    }

    private fun checkCompletion() {
        if (!playing) return
        if (getCurrentPosition() < durationMs()) {
            scheduleCompletion()
            return
        }
        stopClock()
        basePositionMs = durationMs()
        if (loop) {
            basePositionMs = 0L
            startClock()
            return
        }
        state = State.ENDED
        playWhenReady = false
        emit { it.onCompletion() }
    }

    private inline fun emit(event: (PlayerListener) -> Unit) {
        eventListener?.let(event)
        listeners.forEach(event)
    }

    companion object {
        /** The stream could not be loaded: unreachable URL, HTTP error or unknown document. */
        const val ERROR_SOURCE = 1001
    }
}
