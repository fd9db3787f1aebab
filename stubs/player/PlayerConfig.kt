package player

import com.transsion.player.config.RenderType

/** Stand-in for the player SDK's global config (see stubs/README.md): holds the chosen video output type. */
data class PlayerConfig(val renderType: RenderType)

object PlayerConfigManager {
    var config: PlayerConfig = PlayerConfig(RenderType.SURFACE_VIEW)
        private set

    fun setConfig(config: PlayerConfig) {
        this.config = config
    }
}
