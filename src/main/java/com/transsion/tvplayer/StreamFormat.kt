package com.transsion.tvplayer

/** Container format of a stream. */
enum class StreamFormat {
    HLS,
    DASH,
    MP4
}
