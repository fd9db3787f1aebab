package app.player

import android.content.Context
import exo.ExoPlayerImpl
import playback.MediaPlayer

/** Builds the engines behind the player facades. */
object PlayerFactory {

    /** The ExoPlayer-based engine (TS streams, ads, or all sources when the player type is 1). */
    fun createExo(context: Context): MediaPlayer = ExoPlayerImpl(context)

    /** The engine over the platform media player. */
    fun createNative(context: Context): NativePlayerImpl = NativePlayerImpl(context)
}
