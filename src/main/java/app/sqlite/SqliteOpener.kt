/*
 * Turns a database file name into an open connection.
 */
package app.sqlite

interface SqliteOpener {
    fun open(fileName: String): SqliteConnection
}
