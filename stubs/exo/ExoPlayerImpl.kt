package exo

import android.content.Context
import com.transsion.player.StandInPlayer

/**
 * Stand-in for the player SDK's ExoPlayer-based engine (TS streams, ads, or every source when the
 * player type is 1): the clock-driven [StandInPlayer].
 */
class ExoPlayerImpl(context: Context) : StandInPlayer(context)
