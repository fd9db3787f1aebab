/*
 * Sends log messages to Android's Log under a tag, gated on each call by a check that passes when
 * LogSettings reports debug mode or the platform allows DEBUG for that tag. The vararg methods
 * join their messages with " , ", and the single-message methods use a fixed tag. A single lazily
 * created instance is shared.
 */
package app.logger

import android.util.Log
import app.logbase.LogOutput
import app.logbase.LogSettings
import com.google.gson.Gson

class AndroidLogger : LogOutput {
    fun isLoggable(tag: String): Boolean {
        // Short-circuits, so Log.isLoggable is not consulted while debug mode is on.
        return LogSettings.isDebug() || Log.isLoggable(tag, Log.DEBUG)
    }

    @JvmField
    var gson: Gson = Gson()

    companion object {
        // A SYNCHRONIZED lazy hands concurrent first readers of instance the same object, but
        // createInstance still builds a new logger on every direct call.
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createInstance() }
        fun createInstance(): AndroidLogger = AndroidLogger()
        val instance: AndroidLogger by instanceLazy
    }

    override fun error(msg: String) {
        val tag = "DefaultTag"
        if (isLoggable(tag)) {
            Log.e(tag, msg)
        }
    }

    override fun debug(msg: String) {
        val tag = "DefaultTag"
        isLoggable(tag)
    }

    override fun info(tag: String, vararg msg: String) {
        if (isLoggable(tag)) {
            msg.joinToString(" , ")
        }
    }

    override fun debug(tag: String, vararg msg: String) {
        if (isLoggable(tag)) {
            msg.joinToString(" , ")
        }
    }

    override fun warn(tag: String, vararg msg: String) {
        if (isLoggable(tag)) {
            // For example, warn("Net", "a", "b") logs "a , b"; with no messages it logs an empty
            // string.
            Log.w(tag, msg.joinToString(" , "))
        }
    }

    override fun error(tag: String, vararg msg: String) {
        if (isLoggable(tag)) {
            Log.e(tag, msg.joinToString(" , "))
        }
    }

    override fun verbose(tag: String, vararg msg: String) {
        if (isLoggable(tag)) {
            Log.v(tag, msg.joinToString(" , "))
        }
    }
}
