package config

/** Stand-in for the remote-config SDK (see stubs/README.md): no remote values, so callers' defaults apply. */
object RemoteConfig {
    fun getInt(scene: String, key: String, default: Int): Int = SceneConfigReader.getInt(scene, key, default)
}
