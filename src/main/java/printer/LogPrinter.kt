/*
 * Writes straight to android.util.Log. tag returns a fresh Tagged wrapper on each call, so callers
 * can keep one per tag.
 */
package printer

import android.util.Log

/**
 * Prints log lines to logcat: untagged lines under [DEFAULT_TAG], tagged lines through [tag]; the
 * messages of one call are joined with " , ".
 */
object LogPrinter {
    private const val DEFAULT_TAG = "DefaultTag"

    @JvmStatic
    fun error(msg: String) {
        Log.e(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun debug(msg: String) {
        Log.d(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun tag(tag: String): Tagged = Tagged(tag)

    class Tagged(private val tag: String) {
        // Vararg messages are joined in order, so info("a", "b") logs "a , b". With no arguments
        // the line is empty.
        fun info(vararg msg: String) { Log.i(tag, msg.joinToString(" , ")) }
        fun debug(vararg msg: String) { Log.d(tag, msg.joinToString(" , ")) }
        fun warn(vararg msg: String) { Log.w(tag, msg.joinToString(" , ")) }
        fun error(vararg msg: String) { Log.e(tag, msg.joinToString(" , ")) }
        fun verbose(vararg msg: String) { Log.v(tag, msg.joinToString(" , ")) }
    }
}
