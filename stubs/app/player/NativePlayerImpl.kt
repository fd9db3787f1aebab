package app.player

import android.content.Context
import android.os.Looper
import com.transsion.player.StandInPlayer

/**
 * Stand-in for the player SDK's engine over the platform media player: the clock-driven
 * [StandInPlayer]. Its work runs on the main looper, which [runTask] uses too.
 */
class NativePlayerImpl(context: Context) : StandInPlayer(context) {

    /** Runs [task] on the engine's thread: at once when called there, else posted to it. */
    fun runTask(task: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) task() else handler.post(task)
    }
}
