/*
 * Opens tv.db through a single helper shared by the whole process and exposes three table DAOs
 * built on one base class. Each DAO maps cursor rows to entities and entities to ContentValues.
 * Writes are insert-or-replace or delete, and each write increments a counter flow. observeAll
 * turns every counter value into a new full query on the IO dispatcher. Direct writes and queries
 * run on the calling thread.
 */
package com.transsion.tvdata.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * The app's database (tv.db): watch history, "my list" and a key/value cache of backend answers.
 * Tables change only through the DAOs here, which tell their observers after each write.
 */
class TvDatabase private constructor(context: Context, name: String?) :
    SQLiteOpenHelper(context, name, null, 1) {

    /**
     * The DAOs only keep the helper; the database file opens on the first query or write.
     */
    private val historyDao = HistoryDao(this)
    private val collectionDao = CollectionDao(this)
    private val cacheDao = CacheDao(this)

    fun historyDao(): HistoryDao = historyDao
    fun collectionDao(): CollectionDao = collectionDao
    fun cacheDao(): CacheDao = cacheDao

    override fun onCreate(db: SQLiteDatabase) {
        // subjectId is UNIQUE, so upserting a known title replaces its row; without an id in the
        // entity, the new row gets a new id.
        db.execSQL(
            "CREATE TABLE tv_history (id INTEGER PRIMARY KEY AUTOINCREMENT, subjectId TEXT NOT NULL UNIQUE, se INTEGER, ep INTEGER, " +
                "title TEXT, coverUrl TEXT, thumbnail TEXT, subjectType INTEGER, progress INTEGER, totalDuration INTEGER, dubs TEXT, " +
                "subtitleSelectId TEXT, subtitleLanguageCode TEXT, updateTime INTEGER, totalEpisode INTEGER)"
        )
        // subjectId is the primary key, so a title has at most one row.
        db.execSQL(
            "CREATE TABLE tv_collection (subjectId TEXT PRIMARY KEY, se INTEGER, ep INTEGER, title TEXT, coverUrl TEXT, " +
                "thumbnail TEXT, createTime INTEGER, subjectType INTEGER, totalEpisode INTEGER)"
        )
        // Upserting an existing cacheKey overwrites its value and time.
        db.execSQL("CREATE TABLE tv_cache (cacheKey TEXT PRIMARY KEY, value TEXT, updateTime INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    companion object {
        /**
         * Volatile together with the second null check inside synchronized gives a single instance
         * across threads.
         */
        @Volatile
        private var instance: TvDatabase? = null

        fun getInstance(context: Context): TvDatabase =
            instance ?: synchronized(this) {
                // Uses the application context, so the helper does not hold on to an activity.
                instance ?: TvDatabase(context.applicationContext, "tv.db").also { instance = it }
            }
    }
}

/** Reads and writes one table; [changes] ticks after every write so that observers read again. */
abstract class TableDao<T>(protected val helper: SQLiteOpenHelper, private val table: String, private val order: String) {
    /**
     * The counter starts at 0; a StateFlow hands its current value to each new collector, so
     * observing queries at once, and quick writes in a row may merge into one re-query that still
     * reads the latest rows.
     */
    private val changes = MutableStateFlow(0)

    protected abstract fun read(c: Cursor): T
    protected abstract fun values(item: T): ContentValues

    /**
     * Each counter value runs queryAll, and flowOn moves that query onto IO.
     */
    fun observeAll(): Flow<List<T>> = changes.map { queryAll() }.flowOn(Dispatchers.IO)

    fun queryAll(): List<T> = query(null)

    /**
     * Rows come sorted by the DAO's order clause, with newest updateTime first for history. The
     * args fill the ? marks in where, and a null where selects every row.
     */
    protected fun query(where: String?, vararg args: String): List<T> =
        helper.readableDatabase.query(table, null, where, args, null, null, order).use { c ->
            buildList { while (c.moveToNext()) add(read(c)) }
        }

    /**
     * CONFLICT_REPLACE deletes any row that clashes on a unique key and then inserts the new one.
     */
    fun upsert(item: T) = write { it.insertWithOnConflict(table, null, values(item), SQLiteDatabase.CONFLICT_REPLACE) }

    /**
     * Observers are told even when no row matched.
     */
    protected fun deleteWhere(where: String?, vararg args: String) = write { it.delete(table, where, args) }

    fun clearAll() = deleteWhere(null)

    /**
     * Every write goes through here, so observers are always told, and the counter changes only
     * after the write so the re-query sees it.
     */
    private fun write(block: (SQLiteDatabase) -> Unit) {
        block(helper.writableDatabase)
        changes.value++
    }
}

/**
 * Looking up a column name the cursor lacks throws; str and intOrNull keep SQL NULL as null.
 */
private fun Cursor.str(name: String): String? = getColumnIndexOrThrow(name).let { if (isNull(it)) null else getString(it) }
/**
 * int and long read SQL NULL as 0.
 */
private fun Cursor.int(name: String): Int = getInt(getColumnIndexOrThrow(name))
private fun Cursor.long(name: String): Long = getLong(getColumnIndexOrThrow(name))
private fun Cursor.intOrNull(name: String): Int? = getColumnIndexOrThrow(name).let { if (isNull(it)) null else getInt(it) }

/**
 * History lists the titles played most recently first.
 */
class HistoryDao(helper: SQLiteOpenHelper) : TableDao<HistoryEntity>(helper, "tv_history", "updateTime DESC") {
    /**
     * A null subjectId reads as empty, but the NOT NULL column keeps rows written here from having
     * one.
     */
    override fun read(c: Cursor) = HistoryEntity(
        c.long("id"), c.str("subjectId").orEmpty(), c.int("se"), c.int("ep"), c.str("title"), c.str("coverUrl"),
        c.str("thumbnail"), c.int("subjectType"), c.long("progress"), c.long("totalDuration"), c.str("dubs"),
        c.str("subtitleSelectId"), c.str("subtitleLanguageCode"), c.long("updateTime"), c.intOrNull("totalEpisode")
    )

    override fun values(item: HistoryEntity) = ContentValues().apply {
        // The default id of 0 leaves the column out so that SQLite assigns an id; a positive id
        // keeps the row's id through the replace.
        if (item.id > 0) put("id", item.id)
        put("subjectId", item.subjectId); put("se", item.se); put("ep", item.ep); put("title", item.title)
        put("coverUrl", item.coverUrl); put("thumbnail", item.thumbnail); put("subjectType", item.subjectType)
        put("progress", item.progress); put("totalDuration", item.totalDuration); put("dubs", item.dubs)
        put("subtitleSelectId", item.subtitleSelectId); put("subtitleLanguageCode", item.subtitleLanguageCode)
        // A null totalEpisode is stored as NULL and reads back as null.
        put("updateTime", item.updateTime); put("totalEpisode", item.totalEpisode)
    }

    /**
     * subjectId is unique, so at most one row matches.
     */
    fun find(subjectId: String): HistoryEntity? = query("subjectId = ?", subjectId).firstOrNull()

    /**
     * Deletes by subjectId, not by id, so any entity for the title removes its row.
     */
    fun delete(item: HistoryEntity) = deleteWhere("subjectId = ?", item.subjectId)
}

/**
 * My list shows the titles added most recently first.
 */
class CollectionDao(helper: SQLiteOpenHelper) : TableDao<CollectionEntity>(helper, "tv_collection", "createTime DESC") {
    override fun read(c: Cursor) = CollectionEntity(
        c.str("subjectId").orEmpty(), c.int("se"), c.int("ep"), c.str("title"), c.str("coverUrl"), c.str("thumbnail"),
        c.long("createTime"), c.int("subjectType"), c.intOrNull("totalEpisode")
    )

    /**
     * subjectId is the primary key, so upserting an existing title replaces its row along with its
     * createTime.
     */
    override fun values(item: CollectionEntity) = ContentValues().apply {
        put("subjectId", item.subjectId); put("se", item.se); put("ep", item.ep); put("title", item.title)
        put("coverUrl", item.coverUrl); put("thumbnail", item.thumbnail); put("createTime", item.createTime)
        put("subjectType", item.subjectType); put("totalEpisode", item.totalEpisode)
    }

    /**
     * Deletes by subjectId.
     */
    fun delete(item: CollectionEntity) = deleteWhere("subjectId = ?", item.subjectId)
}

/** Key/value cache of backend answers (JSON text). */
class CacheDao(helper: SQLiteOpenHelper) : TableDao<Pair<String, String>>(helper, "tv_cache", "updateTime DESC") {
    /**
     * A null key or value column reads as an empty string.
     */
    override fun read(c: Cursor) = c.str("cacheKey").orEmpty() to c.str("value").orEmpty()

    override fun values(item: Pair<String, String>) = ContentValues().apply {
        // updateTime is set at write time and only orders queries; it is never read back into the
        // pair.
        put("cacheKey", item.first); put("value", item.second); put("updateTime", System.currentTimeMillis())
    }

    /**
     * Null when the key is missing; a row with a null value gives "" instead of null.
     */
    fun get(key: String): String? = query("cacheKey = ?", key).firstOrNull()?.second
}
