package com.transsion.player.config

/** Stand-in for the player SDK's render target kinds: the view the video is drawn into. */
enum class RenderType {
    SURFACE_VIEW,
    TEXTURE_VIEW
}
