/*
 * An open database that compiles SQL into statements, and it is AutoCloseable.
 */
package app.sqlite

interface SqliteConnection : AutoCloseable {
    override fun close()
    fun prepare(sql: String): SqliteStatement
}
