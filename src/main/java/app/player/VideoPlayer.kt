/*
 * Presents one MediaPlayer that forwards playback calls to an inner player, either an
 * ExoPlayerImpl or a NativePlayerImpl chosen from the current source. Each setter keeps its value
 * in a field as well as forwarding it, so applySettings can replay those settings onto a newly
 * created inner player. setDataSource drives the flow: it records the source, lets updatePlayer
 * keep or replace the inner player, registers the dispatcher on it, then hands it the source.
 * Play, pause, seek and release are also reported to PlayerManager.
 */
package app.player

import android.view.SurfaceView
import android.view.TextureView
import com.blankj.utilcode.util.Utils
import com.transsion.player.enum_.ScaleMode
import config.VodConfig
import exo.ExoPlayerImpl
import info.PlayerStats
import info.TrackGroup
import info.TrackInfo
import playback.MediaPlayer
import playback.PlayerListener
import source.MediaSource
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 视频播放器MediaPlayer门面类实现
 * @description 根据mediasource选择ExoPlayer实例或者原生视频播放器的MediaPlayer实例
 *             如果运行时需要变更类型，则释放旧实例并重新创建MediaPlayer实例
 */
class VideoPlayer : MediaPlayer {

  // MediaPlayer实例
  private @Volatile var delegate: MediaPlayer? = null
  // 是否静音
  private var mute = false
  // 是否开启硬件解码
  private var hardwareDecoder = true
  // 播放倍速
  private var speed: Float = 1.0f
  // 图像缩放模式
  private var scaleMode: ScaleMode = ScaleMode.SCALE_ASPECT_FIT

  // 是否已经prepare
  private var prepared = false
  // 最后播放点
  private var lastPosition: Long = 0

  // 资源
  private @Volatile var mediaSource: MediaSource? = null

  /**
   * surfaceView and textureView are set exclusively: each setter nulls the other, so applySettings
   * attaches only the view chosen last.
   */
  private var surfaceView: SurfaceView? = null

  private var textureView: TextureView? = null

  private var listener: PlayerListener? = null

  private var listeners: CopyOnWriteArrayList<PlayerListener> = CopyOnWriteArrayList()

  /**
   * Null means no volume was ever set, so applySettings leaves a new inner player's own volume
   * untouched; vodConfig follows the same rule.
   */
  private var volume: Float? = null

  private var autoPlay: Boolean = false

  private var loop: Boolean = false

  private var vodConfig: VodConfig? = null

  /**
   * 注册到内部播放器上，转发给外部添加的监听
   */
  private val dispatcher = ListenerDispatcher()


  /**
   * Like the other setters, stores the value for applySettings to replay later and forwards it now
   * only if an inner player exists.
   */
  override fun setLoop(isLoop: Boolean) {
    this.loop = isLoop
    delegate?.setLoop(isLoop)
  }

  /**
   * With no inner player, falls back to the MediaPlayer interface's own default.
   */
  override fun isPlaying(): Boolean {
    return delegate?.isPlaying() ?: super.isPlaying()
  }

  /**
   * Listeners are kept by the dispatcher rather than the inner player; setDataSource registers
   * that dispatcher on the current inner player.
   */
  override fun addListener(listener: PlayerListener) {
    dispatcher.addListener(listener)
  }

  override fun isReady(): Boolean {
    return delegate?.isReady() ?: super.isReady()
  }

  override fun setTextureView(textureView: TextureView) {
    this.surfaceView = null
    this.textureView = textureView
    delegate?.setTextureView(textureView)
  }

  /**
   * PlayerManager is notified even when there is no inner player yet.
   */
  override fun pause() {
    PlayerManager.onPause(this, mediaSource)
    delegate?.pause()
  }

  override fun setSurfaceView(surfaceView: SurfaceView) {
    this.textureView = null
    this.surfaceView = surfaceView
    delegate?.setSurfaceView(surfaceView)
  }

  override fun getVideoSize(): Pair<Int, Int> {
    return delegate?.getVideoSize() ?: Pair(0, 0)
  }

  override fun play() {
    PlayerManager.report(this, "play")
    PlayerManager.onPlay(this, mediaSource)
    delegate?.play()
  }

  /**
   * Does nothing while the source is null, otherwise resets state and keeps the inner player if
   * its type already fits. Example: an ExoPlayerImpl with a source that is neither TS nor ad,
   * while the player type is not 1, is released and replaced by a native player.
   */
  fun updatePlayer() {
    val source = this.mediaSource
    if (source != null) {
      // 资源变化了，需要重新设置
      // 重置播放器状态
      resetState()
      // 根据类型选择播放器
      if (isSpecialSource(source)) {
        if (delegate is ExoPlayerImpl) {
          return
        }
        // The old player is released before its replacement is built, and settings are applied
        // before the new one is stored in delegate.
        delegate?.release()
        val player = PlayerFactory.createExo(Utils.getApp())
        applySettings(player)
        delegate = player
      } else {
        if (delegate is NativePlayerImpl) {
          return
        }
        delegate?.release()
        val player = PlayerFactory.createNative(Utils.getApp())
        applySettings(player)
        delegate = player
      }
    }
  }

  override fun stop() {
    resetState()
    delegate?.stop()
  }

  override fun setVodConfig(vodConfig: VodConfig) {
    this.vodConfig = vodConfig
    delegate?.setVodConfig(vodConfig)
  }

  /**
   * The target position is also written to the source's media item, even when no inner player
   * exists.
   */
  override fun seekTo(mills: Long) {
    delegate?.seekTo(mills)
    mediaSource?.getMediaItem()?.setPosition(mills)
    PlayerManager.onSeek(this,mediaSource)
  }

  override fun getTrackInfo(): TrackInfo? {
    return delegate?.getTrackInfo()
  }

  override fun enableHardwareDecoder(enable: Boolean) {
    this.hardwareDecoder = enable
    delegate?.enableHardwareDecoder(enable)
  }

  override fun getCurrentPosition(): Long {
    return delegate?.getCurrentPosition() ?: 0
  }

  override fun getDataSource(): MediaSource? {
    return mediaSource
  }

  /**
   * The source must be stored first because updatePlayer reads this field; the inner player must
   * exist before the dispatcher and source are handed to it.
   */
  override fun setDataSource(mediaSource: MediaSource) {
    PlayerManager.report(this,"setDataSource")
    this.mediaSource = mediaSource
    updatePlayer()
    delegate?.addListener(dispatcher)
    delegate?.setDataSource(mediaSource)
  }

  override fun getDuration(): Long {
    return delegate?.getDuration() ?: 0L
  }

  override fun getVideoHeight(): Int {
    return delegate?.getVideoHeight() ?: super.getVideoHeight()
  }

  override fun getVideoWidth(): Int {
    return delegate?.getVideoWidth() ?: super.getVideoWidth()
  }

  override fun setEventListener(listener: PlayerListener) {
    this.listener = listener
    delegate?.setEventListener(listener)
  }

  override fun isPaused(): Boolean {
    return delegate?.isPaused() ?: false
  }

  override fun isComplete(): Boolean {
    return delegate?.isComplete() ?: false
  }

  override fun reset() {
    resetState()
    delegate?.reset()
  }

  override fun selectTrack(mediaTrackGroup: TrackGroup, index: Int) {
    delegate?.selectTrack(mediaTrackGroup, index)
  }

  override fun clearScreen() {
    delegate?.clearScreen()
  }

  override fun isMute(): Boolean {
    return delegate?.isMute() ?: false
  }

  override fun setAutoPlay(isAutoPlay: Boolean) {
    this.autoPlay = isAutoPlay
    delegate?.setAutoPlay(isAutoPlay)
  }

  override fun setMute(mute: Boolean) {
    this.mute = mute
    delegate?.setMute(mute)
  }

  override fun setScaleMode(scaleMode: ScaleMode) {
    this.scaleMode = scaleMode
    delegate?.setScaleMode(scaleMode)
  }

  override fun setSpeed(speed: Float) {
    this.speed = speed
    delegate?.setSpeed(speed)
  }

  override fun setVolume(volume: Float) {
    this.volume = volume
    delegate?.setVolume(volume)
  }

  override fun removeListener(listener: PlayerListener) {
    dispatcher.removeListener(listener)
  }

  /**
   * Only the inner player, event listener and views are dropped; mediaSource and stored settings
   * remain, so a later setDataSource builds a new inner player with them.
   */
  override fun release() {
    // 重置播放器状态
    resetState()
    // 释放播放器
    delegate?.release()
    delegate = null
    listener = null
    textureView = null
    surfaceView = null
    PlayerManager.remove(this)
  }

  override fun prepare() {
    delegate?.prepare()
  }

  override fun getPlayerInfo(): PlayerStats? {
    return delegate?.getPlayerInfo()
  }

  /**
   * True when PlayerManager.currentType() returns 1, or the source is TS or an ad; true selects
   * ExoPlayerImpl.
   */
  fun isSpecialSource(mediaSource: MediaSource):Boolean {
    return getPlayerType() == 1 || mediaSource.isTS() || mediaSource.isAd()
  }

  fun getPlayerType(): Int {
    return PlayerManager.currentType()
  }

  /**
   * A null player is ignored; scale mode is applied after the views are attached.
   */
  fun applySettings(player: MediaPlayer?) {
    if (player == null) return
    player.setMute(mute)
    vodConfig?.let { player.setVodConfig(it) }
    volume?.let { player.setVolume(it) }
    player.setLoop(loop)
    player.setAutoPlay(autoPlay)
    player.setSpeed(speed)
    player.enableHardwareDecoder(hardwareDecoder)
    surfaceView?.let { player.setSurfaceView(it) }
    textureView?.let { player.setTextureView(it) }
    listener?.let { player.setEventListener(it) }
    listeners.forEach {
      player.addListener(it)
    }
    player.setScaleMode(scaleMode)
  }


  // 重置播放器状态
  fun resetState() {
    prepared = false
    lastPosition = 0
  }

  companion object {
  }
}
