package source

/**
 * Stand-in for the player SDK's media source (also named `dk.MediaSource`): what to play. The media
 * item keeps the start position, so a seek made before an engine exists is still honoured.
 *
 * @param headers request headers for the stream (for example a signed cookie)
 */
class MediaSource(
    val url: String,
    val headers: Map<String, String> = emptyMap(),
    private val ad: Boolean = false,
) {
    private val mediaItem = MediaItem(url)

    fun getMediaItem(): MediaItem? = mediaItem

    /** An MPEG transport stream (a .ts file). */
    fun isTS(): Boolean = url.substringBefore('?').endsWith(".ts", ignoreCase = true)

    fun isAd(): Boolean = ad
}

/** One item of a source: its URL and the position playback starts from. */
class MediaItem(val url: String) {
    private var positionMs = 0L

    fun setPosition(mills: Long) {
        positionMs = mills
    }

    fun getPosition(): Long = positionMs
}
