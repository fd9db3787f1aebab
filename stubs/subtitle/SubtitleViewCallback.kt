package subtitle

/**
 * Stand-in for the subtitle library's clock callback: the subtitle view asks it for the playback
 * position of the cue to show.
 */
interface SubtitleViewCallback {
    fun getCurrentPosition(): Long
    fun getSpeed(): Float?
    fun isPlaying(): Boolean
}
