/*
 * Suspending function object that pairs its two Int arguments in order.
 */
package com.transsion.tvui.fragment

internal class EpisodeSelectionPair : suspend (Int, Int) -> Pair<Int, Int> {
    override suspend fun invoke(p1: Int, p2: Int): Pair<Int, Int> {
        return p1 to p2
    }
}
