package app.context

/**
 * Holder of the running app: `AppHolder.app` is the [AppInstance].
 */
object AppHolder
