// Stand-in for the remote-config SDK's ConfigManager (see the README): there are no remote values
// here, so getConfig finds nothing and every caller's default applies.
package ck

/** Remote config values by key. */
class ConfigManager private constructor() {

    /** One remote value. */
    class ConfigItem(val value: String?)

    /** Always null: nothing is fetched. */
    fun getConfig(key: String): ConfigItem? = null

    companion object {
        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance(): ConfigManager = instance
    }
}
