/*
 * Keeps per-match preview state in its own MMKV file under two keys per match: one for the
 * remaining seconds and one for the consumed flag. Once the flag is set, it overrides whatever
 * seconds are stored.
 */
package ml

import com.tencent.mmkv.MMKV

/**
 * Free live-preview time of each match for a non-VIP user, kept across visits and app starts:
 * the seconds left, and whether the preview is used up.
 */
object PreviewStore {
    /**
     * A getter, so each access fetches the instance by id rather than holding one in a field.
     */
    private val store: MMKV
        get() = MMKV.mmkvWithID("live_preview", MMKV.SINGLE_PROCESS_MODE)

    /** Seconds left for [matchId]; [max] when the match was never previewed, 0 once consumed. */
    fun getRemainingSeconds(matchId: String, max: Int): Int =
        if (isConsumed(matchId)) 0 else store.getInt("remaining_$matchId", max)

    fun saveRemainingSeconds(matchId: String, seconds: Int) {
        store.putInt("remaining_$matchId", seconds)
    }

    fun markConsumed(matchId: String) {
        store.putBoolean("consumed_$matchId", true)
    }

    fun isConsumed(matchId: String): Boolean = store.getBoolean("consumed_$matchId", false)
}
