/*
 * Formats nullable primitive arrays as text, returning the literal "null" for a null array.
 */
package app.util

import arrays.ByteArrays
import arrays.IntArrays
import arrays.LongArrays
import arrays.ShortArrays
import collections.joinToText

object ArrayStrings {
    /**
     * Each method wraps the array and passes the separator ", " with the brackets "[" and "]" to
     * joinToText; the four differ only in element type.
     */
    @JvmStatic
    fun byteArrayToString(byteArray: ByteArray?): String =
        byteArray?.let { ByteArrays.wrap(it).joinToText(", ", "[", "]") } ?: "null"

    @JvmStatic
    fun intArrayToString(intArray: IntArray?): String =
        intArray?.let { IntArrays.wrap(it).joinToText(", ", "[", "]") } ?: "null"

    @JvmStatic
    fun shortArrayToString(shortArray: ShortArray?): String =
        shortArray?.let { ShortArrays.wrap(it).joinToText(", ", "[", "]") } ?: "null"

    @JvmStatic
    fun longArrayToString(longArray: LongArray?): String =
        longArray?.let { LongArrays.wrap(it).joinToText(", ", "[", "]") } ?: "null"
}
