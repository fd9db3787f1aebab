/*
 * Keeps listeners in the order they were added and calls each one's release hook, last-added
 * first.
 */
package app.listener

class ListenerRegistry {
    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        // Drops only the first equal entry, so a listener added twice stays registered once.
        listeners.remove(listener)
    }

    fun releaseAll() {
        // Iterate in reverse
        for (i in listeners.indices.reversed()) {
            listeners[i].onRelease()
        }
    }
}
