/*
 * Resolutions are numeric strings compared by value, and any text that does not parse counts as
 * height 0. pickDefault and buildOptions only read the stream list. resolveQualitySwitch also
 * reads PlayerHolder's playing stream, video tracks and position, and records the accepted choice
 * for currentResolution.
 */
package com.transsion.tvplayer

/**
 * Chooses among the streams of an episode by resolution: the default one, the panel's quality
 * options, and how to move to another quality. Resolutions of [PREMIUM_MIN_RESOLUTION] and up are
 * member-only.
 */
class TvResolutionManager {

    private var current: String? = null

    /** The resolution chosen last through [resolveQualitySwitch]; null before any choice. */
    fun currentResolution(): String? = current

    /** The highest resolution open to everyone; when all are member-only, the lowest. */
    fun pickDefault(streams: List<StreamInfo>): StreamInfo? {
        val sorted = streams.sortedBy { heightOf(it.resolution) }
        // For example, 480, 720 and 1080 sort to 480, 720, 1080, and the last one below 1080 is
        // 720. With only 1080 and 2160, none qualifies, so 1080 is returned. An empty list gives
        // null.
        return sorted.lastOrNull { heightOf(it.resolution) < PREMIUM_MIN_RESOLUTION } ?: sorted.firstOrNull()
    }

    fun hasAvailableResolution(streams: List<StreamInfo>): Boolean = streams.any { it.resolution.isNotBlank() }

    /**
     * One option a resolution, highest first; [currentResolution] is selected. Member-only
     * resolutions are marked premium (locked) for non-members.
     */
    fun buildOptions(streams: List<StreamInfo>, currentResolution: String?, isMember: Boolean): List<SettingOption> =
        streams.map { it.resolution }.filter { it.isNotBlank() }.distinct()
            .sortedByDescending { heightOf(it) }
            .map { res ->
                SettingOption("${res}P", res, isSelected = res == currentResolution, isPremium = !isMember && isPremium(res))
            }

    /**
     * How to play [option]'s resolution: by a track of the playing stream when the target stream
     * has the same URL and the player offers that track, else by switching stream at the current
     * position. Null for a member-only option of a non-member or a resolution no stream has.
     */
    fun resolveQualitySwitch(option: SettingOption, isMember: Boolean, streams: List<StreamInfo>): QualitySwitchAction? {
        // Both refusals return before current is changed, so a rejected choice leaves the recorded
        // resolution as it was.
        if (isPremium(option.value) && !isMember) return null
        val target = streams.firstOrNull { it.resolution == option.value } ?: return null
        current = option.value
        val playing = PlayerHolder.currentStream()
        val track = PlayerHolder.videoTracks().firstOrNull { it.resolution == option.value }
        if (playing != null && playing.url == target.url && track != null) {
            return QualitySwitchAction.SwitchTrack(option.value, track.index)
        }
        // The current position is passed along so the new stream can start from where playback is
        // now.
        return QualitySwitchAction.SwitchStream(target, PlayerHolder.getPositionMs())
    }

    private fun isPremium(resolution: String) = heightOf(resolution) >= PREMIUM_MIN_RESOLUTION

    /**
     * Non-numeric text such as "HD" becomes 0, so it sorts lowest and never counts as member-only.
     */
    private fun heightOf(resolution: String) = resolution.toIntOrNull() ?: 0

    companion object {
        const val PREMIUM_MIN_RESOLUTION = 1080
    }
}
