package com.transsion.player.config

/** Stand-in for the player SDK's video output type (see stubs/README.md). */
enum class RenderType { SURFACE_VIEW, TEXTURE_VIEW }
