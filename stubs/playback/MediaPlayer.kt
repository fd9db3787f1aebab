package playback

import android.view.SurfaceView
import android.view.TextureView
import com.transsion.player.enum_.ScaleMode
import config.VodConfig
import info.PlayerStats
import info.TrackGroup
import info.TrackInfo
import source.MediaSource

/**
 * Stand-in for the player SDK's player interface (its package also appears renamed as `hk`): the
 * calls the app's facades (app.player.VideoPlayer, DelegatingPlayer) make on an engine. Engines here
 * are the stand-ins exo.ExoPlayerImpl and app.player.NativePlayerImpl.
 */
interface MediaPlayer {
    fun setDataSource(mediaSource: MediaSource)
    fun getDataSource(): MediaSource?
    fun prepare()
    fun play()
    fun pause()
    fun stop()
    fun reset()
    fun release()
    fun seekTo(mills: Long)
    fun getCurrentPosition(): Long
    fun getDuration(): Long
    fun isPlaying(): Boolean = false
    fun isPaused(): Boolean
    fun isComplete(): Boolean
    fun isReady(): Boolean = false
    fun isLive(): Boolean = false
    fun setSpeed(speed: Float)
    fun setVolume(volume: Float)
    fun setMute(mute: Boolean)
    fun isMute(): Boolean
    fun setLoop(isLoop: Boolean)
    fun setAutoPlay(isAutoPlay: Boolean)
    fun enableHardwareDecoder(enable: Boolean)
    fun setVodConfig(vodConfig: VodConfig)
    fun setScaleMode(scaleMode: ScaleMode)
    fun setSurfaceView(surfaceView: SurfaceView)
    fun setTextureView(textureView: TextureView)
    fun clearScreen()
    fun getVideoSize(): Pair<Int, Int>
    fun getVideoWidth(): Int = 0
    fun getVideoHeight(): Int = 0

    /** The tracks of the loaded stream; null before it is prepared. */
    fun getTrackInfo(): TrackInfo?
    fun selectTrack(mediaTrackGroup: TrackGroup, index: Int)
    fun getPlayerInfo(): PlayerStats?
    fun setEventListener(listener: PlayerListener)
    fun addListener(listener: PlayerListener)
    fun removeListener(listener: PlayerListener)
}
