/*
 * Both sides meet on REQUEST_KEY in the host fragment's childFragmentManager: showIfAbsent adds
 * the dialog there, and listenForResult waits there.
 */
package com.transsion.tvui.dialog

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

/** Opens the QR login dialog over a fragment and hands its result back to that fragment. */
object TvQrLoginLauncher {
    /** The dialog's tag in the host fragment's childFragmentManager. */
    const val TAG = "TvQrLoginDialogFragment"
    internal const val REQUEST_KEY = "tv_qr_login_result"

    /** Shows the dialog over [fragment] unless it is already shown there. */
    fun showIfAbsent(fragment: Fragment) {
        val fm = fragment.childFragmentManager
        // showNow commits at once, which FragmentManager refuses after state is saved; the tag
        // check keeps a second dialog from stacking.
        if (fm.isStateSaved || fm.findFragmentByTag(TAG) != null) return
        TvQrLoginDialogFragment().showNow(fm, TAG)
    }

    /**
     * Calls [onSuccess] each time the dialog of [fragment] signs the user in (the result holds the
     * user's id under "userId"), while [lifecycleOwner] is started.
     */
    fun listenForResult(fragment: Fragment, lifecycleOwner: LifecycleOwner, onSuccess: (Bundle) -> Unit) {
        // A later call for the same key replaces this listener, and the listener is removed when
        // lifecycleOwner is destroyed.
        fragment.childFragmentManager.setFragmentResultListener(REQUEST_KEY, lifecycleOwner) { _, result -> onSuccess(result) }
    }
}
