package playback

/**
 * Stand-in for the player SDK's event listener (also named `hk.PlayerListener`): the events an
 * engine reports. Every method has an empty default.
 */
interface PlayerListener {
    /** The stream is loaded and can play. */
    fun onPrepare() {}
    fun onPlay() {}
    fun onPause() {}
    fun onBufferingStart() {}
    fun onBufferingEnd() {}
    fun onRenderFirstFrame() {}
    fun onCompletion() {}
    fun onError(errorCode: Int, errorMessage: String) {}
    fun onFocusChange(focusLoss: Boolean) {}
}
