/*
 * Builds a TheRouter navigation from a deep-link Uri.
 */
package router

import android.net.Uri
import com.therouter.TheRouter
import com.therouter.router.Navigator

/**
 * Turns a deep link into a TheRouter navigation (its path picks the screen, its query the extras).
 */
object UriIntentFactory {
    /**
     * Only builds the Navigator; nothing opens until the caller calls navigation on it.
     */
    fun create(uri: Uri): Navigator = TheRouter.build(uri.toString())
}
