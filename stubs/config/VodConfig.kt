package config

/**
 * Stand-in for the player SDK's on-demand configuration (also named `ek.VodConfig`): how long the
 * engine waits when it loads a stream.
 */
class VodConfig(val connectTimeoutMs: Int = 10_000, val readTimeoutMs: Int = 15_000)
