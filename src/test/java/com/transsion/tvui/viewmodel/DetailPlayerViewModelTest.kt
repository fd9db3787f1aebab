/*
 * Exercises DetailPlayerViewModel against the test backend, with history emptied and VIP turned
 * off before each test. The first test collects captionEvents on MainScope, reloads subject t1 and
 * checks the title, the seasons, the default season and episode and a play stream url. It then
 * checks that selecting another episode emits again. The second loads t2, selects locked episode 3
 * and checks the paid-preview limit: a seek past the limit is clamped to limitMs, and crossing it
 * prompts once.
 */
package com.transsion.tvui.viewmodel

import android.os.Looper
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffSubjectInfo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resource.Resource

/** The detail session: subject, seasons, first episode's play request; paid-preview limit. */
@RunWith(RobolectricTestRunner::class)
class DetailPlayerViewModelTest {

    @Before
    fun setUp() = runBlocking {
        TestBackend.start()
        TvServiceLocator.historyRepository.clearAll()
        TvServiceLocator.setVipState(false)
    }

    @Test
    fun loadsSubjectSeasonsAndPlaysFirstEpisode() {
        val vm = DetailPlayerViewModel()
        val events = mutableListOf<DetailPlayerViewModel.PlayInfoEvent>()
        // The collector starts before the reload, so the first play event is not missed.
        MainScope().launch { vm.captionEvents.collect { events += it } }
        vm.requestSubjectReload("t1")
        waitFor { events.isNotEmpty() }
        assertEquals("River Town", (vm.subjectInfo.value as Resource.Success<BffSubjectInfo>).data.title)
        assertEquals(listOf(1, 2), vm.getSeasons().map { it.se })
        // Season 1, episode 1 is selected by default.
        assertEquals(1 to 1, vm.currentSeason.value to vm.currentEpisode.value)
        assertTrue(events.first().stream.url.isNotBlank())

        vm.selectEpisode(1, 2)
        waitFor { events.size > 1 }
        assertEquals(2, vm.currentEpisode.value)
    }

    @Test
    fun paidPreviewLimitFiresOnceForLockedEpisodeOfNonMember() {
        val vm = DetailPlayerViewModel()
        vm.requestSubjectReload("t2")
        waitFor { vm.getSeasons().isNotEmpty() }
        assertFalse(vm.updatePlaybackProgress(0L).isEnabled) // episode 1 is free
        vm.selectEpisode(1, 3)
        val limit = vm.updatePlaybackProgress(1_000L)
        assertTrue(limit.isEnabled)
        var prompts = 0
        MainScope().launch { vm.eventFlow.collect { prompts++ } }
        shadowOf(Looper.getMainLooper()).idle()
        // A seek 60 s past the limit comes back as exactly limitMs.
        assertEquals(limit.limitMs, vm.clampSeekPosition(limit.limitMs + 60_000L))
        shadowOf(Looper.getMainLooper()).idle()
        // Even after the clamped seek and then progress 1 ms past the limit, eventFlow must have
        // delivered only one prompt.
        vm.updatePlaybackProgress(limit.limitMs + 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, prompts)
    }
}
