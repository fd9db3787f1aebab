/*
 * Fans each player callback out to all added listeners, in the order they were added.
 */
package app.player

import playback.PlayerListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One listener registered on an engine that hands each event to every listener added to the
 * facade, so the facade's listeners survive a change of engine.
 */
class ListenerDispatcher : PlayerListener {

    /**
     * Copy-on-write, so a listener may add or remove listeners during delivery; the current event
     * still goes to the list as it was when delivery began.
     */
    private val listeners = CopyOnWriteArrayList<PlayerListener>()

    fun addListener(listener: PlayerListener) {
        // A listener already present is not added twice, so it gets each event once and a single
        // remove drops it.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: PlayerListener) {
        listeners.remove(listener)
    }

    override fun onPrepare() = listeners.forEach { it.onPrepare() }
    override fun onPlay() = listeners.forEach { it.onPlay() }
    override fun onPause() = listeners.forEach { it.onPause() }
    override fun onBufferingStart() = listeners.forEach { it.onBufferingStart() }
    override fun onBufferingEnd() = listeners.forEach { it.onBufferingEnd() }
    override fun onRenderFirstFrame() = listeners.forEach { it.onRenderFirstFrame() }
    override fun onCompletion() = listeners.forEach { it.onCompletion() }
    override fun onError(errorCode: Int, errorMessage: String) = listeners.forEach { it.onError(errorCode, errorMessage) }
    override fun onFocusChange(focusLoss: Boolean) = listeners.forEach { it.onFocusChange(focusLoss) }
}
