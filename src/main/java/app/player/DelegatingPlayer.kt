/*
 * Wraps a MediaPlayer that may not exist yet: most setters store their value in a field and also
 * forward it to the attached delegate if there is one. setDataSource calls ensurePlayerCreated,
 * which asks PlayerManager to attach a player. On first attach, the stored settings, views,
 * listeners and source are replayed onto the new player. While no delegate is attached, getters
 * return 0, false, an empty pair or the interface defaults. play, pause and seekTo also report
 * this wrapper and its source to PlayerManager, and release detaches the delegate and removes the
 * wrapper from PlayerManager.
 */
package app.player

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

internal class DelegatingPlayer : MediaPlayer {

    /**
     * Null until setDelegate fills it and null again after release. ensurePlayerCreated reads it
     * right after PlayerManager.attachPlayer, so that call is expected to set it.
     */
    @Volatile
    private var delegate: MediaPlayer? = null

    @Volatile
    internal var mediaSource: MediaSource? = null

    /**
     * The single event listener; unlike the entries in listeners, it is the only one that
     * notifyFocusChange reaches.
     */
    private var listener: PlayerListener? = null
    /**
     * The copy-on-write list lets the replay in ensurePlayerCreated iterate it while other calls
     * add or remove listeners.
     */
    private val listeners = CopyOnWriteArrayList<PlayerListener>()

    private var surfaceView: SurfaceView? = null

    private var textureView: TextureView? = null

    /**
     * Null means never set, so the replay skips setVolume and the delegate keeps its own volume.
     */
    private var volume: Float? = null

    private var speed: Float = 1.0f

    private var mute: Boolean = false

    private var scaleMode: ScaleMode = ScaleMode.SCALE_ASPECT_FIT
    private var autoPlay: Boolean = false
    private var looping: Boolean = false
    private var hardwareDecoder: Boolean = true
    private var vodConfig: VodConfig? = null

    internal fun notifyFocusChange(focusLoss: Boolean) {
        listener?.onFocusChange(focusLoss)
    }

    internal fun setDelegate(real: MediaPlayer?) {
        delegate = real
    }

    override fun enableHardwareDecoder(enable: Boolean) {
        this.hardwareDecoder = enable
        delegate?.enableHardwareDecoder(enable)
    }

    override fun setEventListener(listener: PlayerListener) {
        this.listener = listener
        delegate?.setEventListener(listener)
    }

    override fun addListener(listener: PlayerListener) {
        // The contains check keeps the same listener from being added twice here or forwarded
        // twice to the delegate.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            delegate?.addListener(listener)
        }
    }

    override fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
        delegate?.removeListener(listener)
    }

    override fun setVodConfig(vodConfig: VodConfig) {
        this.vodConfig = vodConfig
        delegate?.setVodConfig(vodConfig)
    }

    override fun setMute(mute: Boolean) {
        this.mute = mute
        delegate?.setMute(mute)
    }

    /**
     * Reads the delegate rather than the stored mute flag, so after setMute(true) with no delegate
     * this still returns false.
     */
    override fun isMute(): Boolean = delegate?.isMute() ?: false

    override fun setScaleMode(scaleMode: ScaleMode) {
        this.scaleMode = scaleMode
        delegate?.setScaleMode(scaleMode)
    }

    override fun setAutoPlay(isAutoPlay: Boolean) {
        this.autoPlay = isAutoPlay
        delegate?.setAutoPlay(isAutoPlay)
    }

    override fun setLoop(isLoop: Boolean) {
        this.looping = isLoop
        delegate?.setLoop(isLoop)
    }

    override fun setDataSource(mediaSource: MediaSource) {
        this.mediaSource = mediaSource
        // Reported on the delegate that exists before any new player is attached.
        delegate?.let { PlayerManager.report(it, "setDataSource") }
        val shouldWarmup = ensurePlayerCreated()
        // A true result means the replay already passed the stored source to a new player, or that
        // no player was attached. Forwarding it here again would load it twice.
        if (!shouldWarmup) {
            delegate?.setDataSource(mediaSource)
        }

    }

    override fun seekTo(mills: Long) {
        delegate?.seekTo(mills)
        // The position is written into the media item even with no delegate.
        mediaSource?.getMediaItem()?.setPosition(mills)
        PlayerManager.onSeek(this, mediaSource)

    }

    override fun getCurrentPosition(): Long = delegate?.getCurrentPosition() ?: 0L

    override fun getDuration(): Long = delegate?.getDuration() ?: 0L

    override fun getDataSource(): MediaSource? = mediaSource

    override fun getPlayerInfo(): PlayerStats? = delegate?.getPlayerInfo()

    override fun getTrackInfo(): TrackInfo? = delegate?.getTrackInfo()

    override fun selectTrack(mediaTrackGroup: TrackGroup, index: Int) {
        delegate?.selectTrack(mediaTrackGroup, index)
    }

    override fun getVideoSize(): Pair<Int, Int> = delegate?.getVideoSize() ?: Pair(0, 0)

    /**
     * With no delegate these fall back to the MediaPlayer interface defaults.
     */
    override fun getVideoWidth(): Int = delegate?.getVideoWidth() ?: super.getVideoWidth()

    override fun getVideoHeight(): Int = delegate?.getVideoHeight() ?: super.getVideoHeight()

    override fun isLive(): Boolean = delegate?.isLive() ?: super.isLive()

    override fun isPlaying(): Boolean = delegate?.isPlaying() ?: super.isPlaying()

    override fun isComplete(): Boolean = delegate?.isComplete() ?: false

    override fun isReady(): Boolean = delegate?.isReady() ?: false

    override fun isPaused(): Boolean = delegate?.isPaused() ?: false

    override fun setSurfaceView(surfaceView: SurfaceView) {
        // Only one render view is kept, so the replay attaches only the most recently set one.
        this.textureView = null
        this.surfaceView = surfaceView
        delegate?.setSurfaceView(surfaceView)
    }

    override fun setTextureView(textureView: TextureView) {
        this.surfaceView = null
        this.textureView = textureView
        delegate?.setTextureView(textureView)
    }

    override fun clearScreen() {
        delegate?.clearScreen()
    }

    override fun setSpeed(speed: Float) {
        this.speed = speed
        delegate?.setSpeed(speed)
    }

    override fun setVolume(volume: Float) {
        this.volume = volume
        delegate?.setVolume(volume)
    }

    override fun play() {
        PlayerManager.onPlay(this, mediaSource)
        delegate?.let { PlayerManager.report(it, "play") }
        delegate?.play()
    }

    override fun pause() {
        PlayerManager.onPause(this, mediaSource)
        delegate?.pause()
    }

    override fun stop() {
        delegate?.stop()
    }

    override fun reset() {
        delegate?.reset()
    }

    override fun prepare() {
        delegate?.prepare()
    }

    // Returns true when no player was attached yet; the stored state is then replayed onto the new one.
    internal fun ensurePlayerCreated(): Boolean {
        // A delegate that is already attached has received every setting as it was made, so
        // nothing is replayed.
        if (delegate != null) return false
        PlayerManager.attachPlayer(this)
        // If attachPlayer supplied no player, this still returns true, and the source stays in
        // mediaSource.
        val player = delegate ?: return true
        // The lambda reads delegate when it runs, not the captured player, so a release before it
        // runs makes it do nothing.
        val applyState: () -> Unit = {
            delegate?.let { current ->
                current.stop()
                current.reset()
                current.enableHardwareDecoder(hardwareDecoder)
                vodConfig?.let { current.setVodConfig(it) }
                current.setMute(mute)
                volume?.let { current.setVolume(it) }
                current.setSpeed(speed)
                current.setLoop(looping)
                current.setAutoPlay(autoPlay)
                surfaceView?.let { current.setSurfaceView(it) }
                textureView?.let { current.setTextureView(it) }
                listener?.let { current.setEventListener(it) }
                listeners.forEach { current.addListener(it) }
                current.setScaleMode(scaleMode)
                mediaSource?.let(current::setDataSource)

            }
        }
        // A NativePlayerImpl gets the replay through its runTask; any other player gets it
        // synchronously here.
        if (player is NativePlayerImpl) {
            player.runTask(applyState)
        } else {
            applyState()
        }
        return true
    }

    /**
     * The listeners list, mediaSource and the other stored settings survive release, so a later
     * setDataSource replays them onto the next attached player.
     */
    override fun release() {
        delegate?.release()
        delegate = null
        listener = null
        surfaceView = null
        textureView = null
        PlayerManager.remove(this)
    }

    companion object
}
