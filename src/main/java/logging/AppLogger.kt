/*
 * Routes every log call to one swappable output. The many short and long level names are thin
 * aliases that collapse onto five levels. Because each method reads output at call time, replacing
 * it redirects all later calls at once.
 */
package logging

import app.logbase.LogOutput
import app.logger.TimberLogger

/**
 * The app's one logger. Every level takes a tag and a message; `writeToFile` is accepted for the
 * callers that pass it (no log file is kept here). Output goes to [output], one of the app/logger
 * back ends ([TimberLogger] by default).
 */
object AppLogger {

    /**
     * Assigning another LogOutput here redirects every later call. It starts as the TimberLogger
     * instance.
     */
    @JvmStatic
    var output: LogOutput = TimberLogger.instance

    /** Some callers reach the levels through `AppLogger.logger`. */
    @JvmStatic
    val logger: AppLogger get() = this

    @JvmStatic @JvmOverloads
    fun verbose(tag: String, message: String, writeToFile: Boolean = false) = output.verbose(tag, message)

    @JvmStatic @JvmOverloads
    fun debug(tag: String, message: String, writeToFile: Boolean = false) = output.debug(tag, message)

    @JvmStatic @JvmOverloads
    fun info(tag: String, message: String, writeToFile: Boolean = false) = output.info(tag, message)

    @JvmStatic @JvmOverloads
    fun warn(tag: String, message: String, writeToFile: Boolean = false) = output.warn(tag, message)

    /**
     * error is the target for e and logError below. Each level forwards only tag and message.
     */
    @JvmStatic @JvmOverloads
    fun error(tag: String, message: String, writeToFile: Boolean = false) = output.error(tag, message)

    /** Lines written as one message each, so a long text keeps its line breaks in the log. */
    @JvmStatic @JvmOverloads
    fun infoLines(tag: String, message: String, writeToFile: Boolean = false) =
        message.lines().forEach { output.info(tag, it) }

    // The short and long names the callers use for the same levels.
    @JvmStatic @JvmOverloads fun v(tag: String, message: String, writeToFile: Boolean = false) = verbose(tag, message)
    @JvmStatic @JvmOverloads fun d(tag: String, message: String, writeToFile: Boolean = false) = debug(tag, message)
    @JvmStatic @JvmOverloads fun i(tag: String, message: String, writeToFile: Boolean = false) = info(tag, message)
    /**
     * p, f, log and logInfo all log at info level, so in the output they cannot be told apart from
     * i.
     */
    @JvmStatic @JvmOverloads fun p(tag: String, message: String, writeToFile: Boolean = false) = info(tag, message)
    @JvmStatic @JvmOverloads fun f(tag: String, message: String, writeToFile: Boolean = false) = info(tag, message)
    @JvmStatic @JvmOverloads fun log(tag: String, message: String, writeToFile: Boolean = false) = info(tag, message)
    @JvmStatic @JvmOverloads fun logInfo(tag: String, message: String, writeToFile: Boolean = false) = info(tag, message)
    /**
     * w, warning and logWarning share the warn level. No alias adds a level beyond the five above.
     */
    @JvmStatic @JvmOverloads fun w(tag: String, message: String, writeToFile: Boolean = false) = warn(tag, message)
    @JvmStatic @JvmOverloads fun warning(tag: String, message: String, writeToFile: Boolean = false) = warn(tag, message)
    @JvmStatic @JvmOverloads fun logWarning(tag: String, message: String, writeToFile: Boolean = false) = warn(tag, message)
    @JvmStatic @JvmOverloads fun e(tag: String, message: String, writeToFile: Boolean = false) = error(tag, message)
    @JvmStatic @JvmOverloads fun logError(tag: String, message: String, writeToFile: Boolean = false) = error(tag, message)
}
