package com.transsion.player.enum_

/** Stand-in for the player SDK's video scale modes: fit inside, fill (crop) and stretch. */
enum class ScaleMode {
    SCALE_ASPECT_FIT,
    SCALE_ASPECT_FILL,
    SCALE_TO_FILL
}
