/*
 * Declares a single contract for opening a possibly null Uri from a given Activity.
 */
package app.navigation

import android.app.Activity
import android.net.Uri

interface ActivityUriOpener {
    fun openUri(activity: Activity, uri: Uri?)
}
