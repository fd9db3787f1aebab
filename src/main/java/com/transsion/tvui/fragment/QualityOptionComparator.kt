/*
 * Orders video tracks by their resolution string parsed as an integer, ascending.
 */
package com.transsion.tvui.fragment

import com.transsion.tvplayer.PlayerHolder.PlayerVideoTrack

internal class QualityOptionComparator : Comparator<PlayerVideoTrack> {
    override fun compare(
        first: PlayerVideoTrack,
        second: PlayerVideoTrack,
    ): Int {
        // A resolution that is not a plain integer, such as "1080p", parses to null and counts as
        // 0, so those tracks sort first.
        val firstHeight = first.resolution.toIntOrNull() ?: 0
        val secondHeight = second.resolution.toIntOrNull() ?: 0
        return compareValues(firstHeight, secondHeight)
    }
}
