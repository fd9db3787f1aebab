/*
 * Forwards every LogOutput call to LogPrinter without any filtering of its own. Tagged calls
 * select the tag on LogPrinter first and then pass the messages on. Untagged calls go straight to
 * LogPrinter, and a lazily built shared instance is offered.
 */
package app.logger

import app.logbase.LogOutput
import com.google.gson.Gson
import printer.LogPrinter

class TimberLogger : LogOutput {

    @JvmField
    var gson: Gson = Gson()

    companion object {
        // The synchronized lazy builds the logger once, even when threads reach instance together.
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createInstance() }
        fun createInstance(): TimberLogger = TimberLogger()
        val instance: TimberLogger by instanceLazy
    }

    override fun error(msg: String) {
        LogPrinter.error(msg)
    }

    override fun debug(msg: String) {
        LogPrinter.debug(msg)
    }

    override fun info(tag: String, vararg msg: String) {
        // The spread operator passes each message as a separate argument instead of one array
        // argument.
        LogPrinter.tag(tag).info(*msg)
    }

    override fun debug(tag: String, vararg msg: String) {
        LogPrinter.tag(tag).debug(*msg)
    }

    override fun warn(tag: String, vararg msg: String) {
        LogPrinter.tag(tag).warn(*msg)
    }

    override fun error(tag: String, vararg msg: String) {
        LogPrinter.tag(tag).error(*msg)
    }

    override fun verbose(tag: String, vararg msg: String) {
        LogPrinter.tag(tag).verbose(*msg)
    }
}
