/*
 * Declares a byte destination that accepts writes from a Buffer and supports flush, close and a
 * timeout.
 */
package okio

import java.io.Closeable
import java.io.Flushable
import java.io.IOException

interface Sink : Closeable, Flushable{
    @Throws(IOException::class)
    fun write(source: Buffer, byteCount :Long)

    @Throws(IOException::class)
    override fun flush()

    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun close()
}
