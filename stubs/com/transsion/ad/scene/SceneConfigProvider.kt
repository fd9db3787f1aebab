package com.transsion.ad.scene

import com.google.gson.JsonObject

/** Stand-in for the ad SDK's per-scene remote config (see stubs/README.md): no remote config, so callers' defaults apply. */
object SceneConfigProvider {
    fun getSceneConfig(scene: String): JsonObject? = null
}
