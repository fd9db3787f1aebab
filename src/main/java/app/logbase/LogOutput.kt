/*
 * The contract a logger implements; the tagged calls take any number of message strings, so an
 * empty vararg is allowed.
 */
package app.logbase

/**
 * A log back end: untagged error/debug lines, and tagged lines at each level (the messages of a
 * tagged call are one line).
 */
interface LogOutput {
    fun error(msg: String)
    fun debug(msg: String)
    fun info(tag: String, vararg msg: String)
    fun debug(tag: String, vararg msg: String)
    fun warn(tag: String, vararg msg: String)
    fun error(tag: String, vararg msg: String)
    fun verbose(tag: String, vararg msg: String)
}
