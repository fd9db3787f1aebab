/*
 * Loads short-TV subject s1 as a non-member and checks the grid of 30 episodes, where episode 3 is
 * the first locked one, and that episode 1 plays first. Asking for locked episode 3 must emit a
 * lockedEpisodes event and leave the current episode at 1. playNextEpisode then continues from
 * episode 1 and plays episode 2. Both flows are collected on MainScope before loadSubject, so no
 * emission is missed.
 */
package com.transsion.tvui.viewmodel

import android.os.Looper
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import com.transsion.tvdata.TvServiceLocator
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Short TV: the episode grid, free episodes play, a locked one asks for VIP instead. */
@RunWith(RobolectricTestRunner::class)
class ShortTvDetailViewModelTest {

    @Before
    fun setUp() {
        TestBackend.start()
        TvServiceLocator.setVipState(false)
    }

    @Test
    fun lockedEpisodeOfNonMemberAsksForVipInsteadOfPlaying() {
        val vm = ShortTvDetailViewModel()
        val plays = mutableListOf<ShortTvDetailViewModel.PlaybackRequest>()
        val locked = mutableListOf<ShortTvDetailViewModel.LockedEpisodeEvent>()
        MainScope().launch { vm.playbackRequests.collect { plays += it } }
        MainScope().launch { vm.lockedEpisodes.collect { locked += it } }
        vm.loadSubject("s1")
        waitFor { plays.isNotEmpty() }
        val episodes = vm.episodesState.value
        assertEquals(30, episodes.size)
        assertEquals(listOf(false, false, true), episodes.take(3).map { it.isLocked })
        assertEquals(1, plays.single().episode)

        vm.playEpisode(episodes[2])
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, locked.single().episode)
        assertEquals(1, vm.currentEpisode.value?.episode)
        assertTrue(vm.playNextEpisode())
        waitFor { plays.size > 1 }
        assertEquals(2, plays.last().episode)
    }
}
