package config

import com.transsion.ad.scene.SceneConfigProvider

/** Stand-in for the remote-config SDK's typed scene reader (see stubs/README.md): reads the scene config, else the default. */
object SceneConfigReader {
    fun getBoolean(scene: String, key: String, default: Boolean): Boolean =
        SceneConfigProvider.getSceneConfig(scene)?.get(key)?.asBoolean ?: default

    fun getInt(scene: String, key: String, default: Int): Int =
        SceneConfigProvider.getSceneConfig(scene)?.get(key)?.asInt ?: default
}
