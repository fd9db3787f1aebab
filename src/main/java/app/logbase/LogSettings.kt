/*
 * A single process-wide flag, false until setDebug runs, and volatile so every thread reads the
 * latest value.
 */
package app.logbase

/**
 * Whether the app logs every tag (debug build). The Application sets it from its debuggable flag.
 */
object LogSettings {
    @Volatile
    private var debug: Boolean = false

    @JvmStatic
    fun isDebug(): Boolean = debug

    @JvmStatic
    fun setDebug(value: Boolean) {
        debug = value
    }
}
