/*
 * A compiled SQL statement: bind parameters by index, step through the rows, read columns of the
 * current row, then reset to rerun it or close it.
 */
package app.sqlite

interface SqliteStatement : AutoCloseable {
    fun bindDouble(index: Int, value: Double)
    fun bindLong(index: Int, value: Long)
    fun bindText(index: Int, value: String)
    fun bindNull(index: Int)
    fun reset()
    fun step(): Boolean
    val columnCount: Int
    fun getColumnName(index: Int): String
    fun isNull(index: Int): Boolean
    fun getLong(index: Int): Long
    fun getDouble(index: Int): Double
    fun getText(index: Int): String
    fun getBoolean(index: Int): Boolean
    override fun close()
}
