package com.transsion.tvdata

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each repository family a screen uses, against the running backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendRepositoriesTest {
    private lateinit var server: bff.BffServer

    @Before
    fun setUp() {
        server = TestBackend.start()
    }

    @Test
    fun catalogueFiltersAndPages() = runBlocking {
        val repo = TvServiceLocator.current
        assertEquals("home", repo.getTabList().data!!.tabs!!.first().tabId)
        val filters = repo.fetchFilterItems(tabId = "tv").data!!
        assertEquals(2, filters.channelId)
        val drama = repo.fetchFilterList(2, "Drama", null, null, null, null, 1, 48).data!!
        assertEquals(listOf("River Town"), drama.items!!.map { it.title })
        val firstPage = repo.fetchFilterList(1, null, null, null, "Latest", null, 1, 1).data!!
        assertEquals("Harbor Lights", firstPage.items!!.single().title)
        assertTrue(firstPage.pager!!.hasMore!!)
    }

    @Test
    fun searchSuggestsAndMatches() = runBlocking {
        val search = TvServiceLocator.searchApi
        assertEquals(listOf("Harbor Lights", "Harvest Run"), search.fetchSuggest("har", 10).data!!.items!!.map { it.word })
        val result = search.search("sky", "1", 24, 0).data!!
        assertEquals(listOf("a1"), result.items!!.map { it.subjectId })
        assertEquals(listOf(0, 2), result.tabs!!.map { it.subjectType })
        assertEquals(0, search.search("sky", "1", 24, 1).data!!.items!!.size)
        assertEquals("River Town", search.fetchRank().data!!.everyoneSearch!!.first().title)
    }

    @Test
    fun detailSeasonsStreamsCaptions() = runBlocking {
        val repo = TvServiceLocator.getPlayerRepository()
        assertEquals(8, repo.fetchSubjectInfo("t2").data!!.totalEpisode)
        assertEquals(listOf(6, 4), repo.fetchSeasons("t1").data!!.seasons!!.map { it.maxEp })
        val streams = repo.getPlayInfo("t1", 2, 3).data!!.streams!!
        assertEquals(listOf("480p", "720p", "1080p"), streams.map { it.resolutions })
        val captions = repo.fetchCaptions("t1", streams.first().id!!).data!!.captions!!
        assertEquals(listOf("en", "fr"), captions.map { it.languageCode })
        val srt = OkHttpClient().newCall(Request.Builder().url(captions.first().url!!).build()).execute().body!!.string()
        assertTrue(srt.contains("Hello from the harbor."))
        assertEquals(listOf("m1", "m1fr"), repo.getDubInfo("m1").data!!.items!!.map { it.subjectId })
        val page = repo.fetchSeasonResources("t1", "1", 2, 1, 3, 6, 2).data!!
        assertEquals(listOf(3, 4), page.items!!.map { it.ep })
        assertEquals("2", page.pager!!.nextPage)
        // an unknown title or episode is an error code, not data
        assertFalse(repo.getPlayInfo("t1", 2, 9).isSuccess())
        assertFalse(repo.fetchSubjectInfo("nope").isSuccess())
    }

    @Test
    fun sportMatchesFollowTheClock() = runBlocking {
        val sport = TvServiceLocator.sportRepository
        val matches = sport.loadSportAggregate().data!!.matchList!!
        assertEquals(listOf("MatchEnded", "MatchIng", "MatchNotStart"), matches.map { it.status })
        assertEquals(2, sport.getSportDetail("g2").data!!.match!!.playSource!!.size)
        assertTrue(sport.getSportDetail("g3").data!!.match!!.playSource!!.isEmpty())
    }

    @Test
    fun vipOrderStaysUnpaidUntilPaid() = runBlocking {
        val vip = TvServiceLocator.getVipApi()
        val sku = vip.getSkuList().data!!.items!!.first().skuId!!
        val order = vip.createOrder(sku).data!!.tradingOrderId!!
        assertEquals("PurchaseResultUnPay", vip.pollingOrderStatus(order).data!!.purchaseResult!!.name)
        assertEquals("visitor", TvServiceLocator.getUserInfoApi().fetchUserInfo().data!!.uid)
        assertFalse(vip.migrateVipAssets("visitor").isSuccess())
        assertTrue(TvServiceLocator.refreshVipStateFromServer())
        assertFalse(TvServiceLocator.isVip())
        server.markPaid(order)
        assertEquals("PurchaseResultSuccess", vip.pollingOrderStatus(order).data!!.purchaseResult!!.name)
        assertTrue(TvServiceLocator.refreshVipStateFromServer())
        assertTrue(TvServiceLocator.isVip())
    }
}
