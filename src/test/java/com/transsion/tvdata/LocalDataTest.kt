package com.transsion.tvdata

import com.transsion.tvdata.bean.BffZenreNiaItemType
import com.transsion.tvdata.db.CollectionEntity
import com.transsion.tvdata.db.HistoryEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The database-backed repositories and the home data manager (with its offline fallback). */
@RunWith(RobolectricTestRunner::class)
class LocalDataTest {
    @Before
    fun setUp() {
        TestBackend.start()
    }

    @Test
    fun historyKeepsOneRowPerTitleNewestFirst() = runBlocking {
        val history = TvServiceLocator.historyRepository
        history.clearAll()
        history.saveHistory(HistoryEntity(subjectId = "t1", se = 1, ep = 2, progress = 5_000, updateTime = 1))
        history.saveHistory(HistoryEntity(subjectId = "m1", progress = 9_000, updateTime = 2))
        history.saveHistory(HistoryEntity(subjectId = "t1", se = 1, ep = 3, progress = 1_000, updateTime = 3))
        assertEquals(listOf("t1" to 3, "m1" to 0), history.observeHistory().first().map { it.subjectId to it.ep })
        history.delete(history.getHistory("m1")!!)
        assertNull(TvServiceLocator.getSubjectRepository().getHistory("m1"))
    }

    @Test
    fun collectionInsertDeleteClear() = runBlocking {
        val list = TvServiceLocator.collectionRepository
        list.clearAll()
        list.insert(CollectionEntity(subjectId = "t1", title = "River Town", createTime = 1))
        list.insert(CollectionEntity(subjectId = "m2", title = "Harvest Run", createTime = 2))
        assertEquals(listOf("m2", "t1"), list.observeAll().first().map { it.subjectId })
        list.delete(CollectionEntity(subjectId = "m2"))
        assertEquals(listOf("River Town"), TvServiceLocator.getSeasonRepository().loadCollections().map { it.title })
        list.clearAll()
        assertTrue(list.observeAll().first().isEmpty())
    }

    @Test
    fun homeRowsLoadAndFallBackToCache() = runBlocking {
        val manager = TvServiceLocator.homeDataManager
        var rows = emptyList<BffZenreNiaItemType?>()
        var success = false
        manager.load({ rows = it.items!!.map { i -> i.type } }, { error("no error expected") }, { _, ok, _ -> success = ok })
        assertEquals(BffZenreNiaItemType.TV_OPS_BANNER, rows.first())
        assertTrue(success)
        // a tab the backend does not know: the error path, with nothing cached
        var message: String? = null
        manager.load({ error("no data expected") }, { message = it }, { _, ok, _ -> success = ok }, tabId = "none")
        assertEquals("no such tab", message)
        // backend answering errors for the home tab: the cached rows are shown
        TvServiceLocator.getCacheRepository().put("operating_none", "{\"items\":[{\"opId\":\"cached\"}]}")
        var cachedOp: String? = null
        manager.load({ cachedOp = it.items!!.single().opId }, { error("cache expected") }, { _, _, _ -> }, tabId = "none")
        assertEquals("cached", cachedOp)
    }
}
