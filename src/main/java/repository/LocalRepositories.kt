/*
 * Wraps the app's database DAOs for watch history, "my list" and cached backend JSON. The suspend
 * methods move each DAO call onto Dispatchers.IO, so callers may invoke them from the main thread.
 * The observe methods return the DAO's Flow unchanged, leaving the choice of thread to whoever
 * collects it. The cache calls are plain functions and run on the caller's thread.
 */
package repository

import com.transsion.tvdata.db.CacheDao
import com.transsion.tvdata.db.CollectionDao
import com.transsion.tvdata.db.CollectionEntity
import com.transsion.tvdata.db.HistoryDao
import com.transsion.tvdata.db.HistoryEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

// Repositories over the app's own database (TvDatabase).

/**
 * Watch history, newest first (also the SubjectRepository the detail page saves to). One row a
 * title: saving again replaces the title's row.
 */
class HistoryRepository(private val dao: HistoryDao) {
    /**
     * Returns the DAO's flow as it is, so collectors see a new list each time the table changes.
     */
    fun observeAll(): Flow<List<HistoryEntity>> = dao.observeAll()
    /**
     * Returns the same DAO flow as observeAll.
     */
    fun observeHistory(): Flow<List<HistoryEntity>> = dao.observeAll()
    /**
     * Returns null when the title has no saved row.
     */
    suspend fun getHistory(subjectId: String): HistoryEntity? = withContext(Dispatchers.IO) { dao.find(subjectId) }
    /**
     * The upsert keeps one row per title, so calling this again for the same subject replaces that
     * row and does not add a second one.
     */
    suspend fun saveHistory(entity: HistoryEntity) = withContext(Dispatchers.IO) { dao.upsert(entity) }
    suspend fun delete(entity: HistoryEntity) = withContext(Dispatchers.IO) { dao.delete(entity) }
    suspend fun clearAll() = withContext(Dispatchers.IO) { dao.clearAll() }
}

/** "My list", newest first (also the SeasonRepository / BookmarkStore of the detail page). */
interface CollectionRepository {
    fun observeAll(): Flow<List<CollectionEntity>>
    suspend fun loadCollections(): List<CollectionEntity>
    suspend fun insert(entity: CollectionEntity)
    suspend fun delete(entity: CollectionEntity)
    suspend fun clearAll()
}

/**
 * Each suspend method switches to Dispatchers.IO for its DAO call; observeAll returns the DAO flow
 * without switching.
 */
class CollectionDataSource(private val dao: CollectionDao) : CollectionRepository {
    override fun observeAll() = dao.observeAll()
    /**
     * Gives a one-time snapshot, unlike observeAll, which keeps emitting as the table changes.
     */
    override suspend fun loadCollections() = withContext(Dispatchers.IO) { dao.queryAll() }
    override suspend fun insert(entity: CollectionEntity) = withContext(Dispatchers.IO) { dao.upsert(entity) }
    override suspend fun delete(entity: CollectionEntity) = withContext(Dispatchers.IO) { dao.delete(entity) }
    override suspend fun clearAll() = withContext(Dispatchers.IO) { dao.clearAll() }
}

/** Backend answers kept as JSON text by key, so a screen can show the last data while offline. */
interface CacheRepository {
    /**
     * Returns null when nothing has been stored under the key.
     */
    fun get(key: String): String?
    fun put(key: String, value: String)
}

class CacheRepositoryImpl(private val dao: CacheDao) : CacheRepository {
    /**
     * Runs on the caller's thread; unlike the suspend repositories above, there is no switch to
     * Dispatchers.IO.
     */
    override fun get(key: String) = dao.get(key)
    /**
     * The key and value are passed to the DAO as a Pair, so a second put under the same key
     * overwrites the first.
     */
    override fun put(key: String, value: String) = dao.upsert(key to value)
}
