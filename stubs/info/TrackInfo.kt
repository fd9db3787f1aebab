package info

/**
 * Stand-ins for the player SDK's track and statistics types (also named `jk.*`).
 */

/** The tracks of a loaded stream, by group. */
class TrackInfo(val groups: List<TrackGroup>)

/**
 * Tracks of one kind. For video, each track is a frame size (width x height in pixels; 0 when the
 * stream does not say).
 */
class TrackGroup(val type: Int, val sizes: List<Pair<Int, Int>>, val selectedIndex: Int) {
    companion object {
        const val TYPE_VIDEO = 2
    }
}

/** Figures of the playing stream. */
class PlayerStats(val videoWidth: Int, val videoHeight: Int, val speed: Float)
