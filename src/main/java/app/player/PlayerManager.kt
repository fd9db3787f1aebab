/*
 * Coordinates player facades through one shared list: onPlay registers a player and pauses every
 * other listed player that is playing, remove drops a player, and attachPlayer picks the engine
 * from the configured player type and the source.
 */
package app.player

import com.blankj.utilcode.util.Utils
import logging.AppLogger
import player.PlayerConfigManager
import playback.MediaPlayer
import source.MediaSource
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps track of the app's player facades: one plays at a time (starting one pauses the others),
 * builds the engine a [DelegatingPlayer] attaches, and logs the calls made on players.
 */
object PlayerManager {

    private const val TAG = "PlayerManager"

    /**
     * Players stay listed after they stop, until remove is called.
     */
    private val players = CopyOnWriteArrayList<MediaPlayer>()

    /** 1: every source goes to the ExoPlayer-based engine (see PlayerConfig.playerType). */
    fun currentType(): Int = PlayerConfigManager.getConfig().playerType

    fun report(player: MediaPlayer, call: String) {
        AppLogger.d(TAG, "$call on ${player.javaClass.simpleName}@${System.identityHashCode(player)}")
    }

    fun onPlay(player: MediaPlayer, source: MediaSource?) {
        players.addIfAbsent(player)
        // Compared by identity, so only the starting instance is spared; the source appears only
        // in the log line.
        players.filter { it !== player && it.isPlaying() }.forEach {
            AppLogger.i(TAG, "pause ${System.identityHashCode(it)}: another player starts ${source?.url}")
            it.pause()
        }
    }

    fun onPause(player: MediaPlayer, source: MediaSource?) {
        AppLogger.d(TAG, "pause ${System.identityHashCode(player)}: ${source?.url}")
    }

    fun onSeek(player: MediaPlayer, source: MediaSource?) {
        AppLogger.d(TAG, "seek ${System.identityHashCode(player)}: ${source?.url}")
    }

    fun remove(player: MediaPlayer) {
        players.remove(player)
    }

    /** Gives [player] its engine, of the kind its source needs. */
    internal fun attachPlayer(player: DelegatingPlayer) {
        val source = player.mediaSource
        // Example: type 0 with a source that is neither TS nor an ad gets the native engine, while
        // type 1, or any TS or ad source, gets ExoPlayer. A null source leaves only the type to
        // decide.
        val useExo = currentType() == 1 || source?.isTS() == true || source?.isAd() == true
        player.setDelegate(if (useExo) PlayerFactory.createExo(Utils.getApp()) else PlayerFactory.createNative(Utils.getApp()))
    }
}
