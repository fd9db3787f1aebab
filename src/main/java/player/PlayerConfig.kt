/*
 * Holds one immutable settings object behind a volatile field, so a config set on one thread is
 * visible to players built on any other.
 */
package player

import com.transsion.player.config.RenderType

/**
 * App-wide player settings.
 *
 * @param renderType the view the video is drawn into (PlayerHolder creates a SurfaceView or a
 * TextureView by it)
 * @param playerType 1 sends every source to the ExoPlayer-based engine; otherwise only TS streams
 * and ads go there and other sources use the native engine
 */
data class PlayerConfig(
    val renderType: RenderType = RenderType.SURFACE_VIEW,
    val playerType: Int = 0
)

/** Holds the [PlayerConfig] set at start (MainActivity); players read it when they are built. */
object PlayerConfigManager {

    @Volatile
    private var config = PlayerConfig()

    fun setConfig(config: PlayerConfig) {
        // Replaces the object as a whole, so a reader sees either the old or the new config, never
        // a mix.
        this.config = config
    }

    fun getConfig(): PlayerConfig = config
}
