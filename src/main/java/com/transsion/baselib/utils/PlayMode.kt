/*
 * Maps the two play modes, download and stream, to the string values "1" and "2".
 */
package com.transsion.baselib.utils

enum class PlayMode(val value: String) {
    DOWNLOAD("1"),
    STREAM("2"),
}
