/*
 * A fun interface, so a lambda can serve as the release callback.
 */
package app.listener

/** Something released by [ListenerRegistry.releaseAll]. */
fun interface Listener {
    fun onRelease()
}
