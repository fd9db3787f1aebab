/*
 * Runs one SQL statement through a single step, and throws SQLException from a code and message.
 */
package app.sqlite

import android.database.SQLException

inline fun SqliteConnection.execute(sql: String) {
    // use closes the statement even when step throws.
    prepare(sql).use {
        it.step()
    }
}

@Suppress("NOTHING_TO_INLINE")
inline fun throwError(errorCode: Int, errorMsg: String?): Nothing {
    // For example, code 5 with a null message gives "Error code: 5".
    val m = "Error code: $errorCode" + if (errorMsg != null) ", message: $errorMsg" else ""
    throw SQLException(m)
}
