/*
 * Suspending function that adds an Int to an Int pair, giving a Triple.
 */
package com.transsion.tvui.fragment

internal class EpisodeSelectionTriple : suspend (Pair<Int, Int>, Int) -> Triple<Int, Int, Int> {
    override suspend fun invoke(p1: Pair<Int, Int>, p2: Int): Triple<Int, Int, Int> {
        return Triple(p1.first, p1.second, p2)
    }
}
