package com.transsion.tvplayer

/**
 * Playback events of [PlayerHolder], delivered on the main thread. Every method has an empty
 * default.
 */
interface PlayerCallback {
    /** Playback started or resumed. */
    fun onPlay() {}
    fun onPaused() {}
    /** The stream is loaded. */
    fun onPrepared() {}
    /** The stream can play (comes right after [onPrepared]). */
    fun onReady() {}
    fun onBufferingStart() {}
    fun onBufferingEnd() {}
    /** The first frame of the stream is shown. */
    fun onFirstFrameRendered() {}
    /** Sent every [PlayerHolder.PROGRESS_INTERVAL_MS] while playing, and after a seek. */
    fun onProgress(positionMs: Long, durationMs: Long) {}
    fun onCompletion() {}
    fun onError(errorCode: Int, errorMessage: String) {}
}
