package deeplink

import android.net.Uri

/**
 * Reads the deep link of an operating item (e.g. `tv://category?tab=movie`) as the router address it opens.
 */
object DeepLinkHelper {
    /** The link itself when it names a place to go; null for a missing or blank link. */
    fun toUri(uri: Uri?): Uri? = uri?.takeIf { it.toString().isNotBlank() }
}
