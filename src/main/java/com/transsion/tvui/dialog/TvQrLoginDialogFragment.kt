/*
 * A dialog that loads the uid from the user-info API, draws it as a QR code and waits for the
 * sign-in service to report a login. The fetch runs in the view's lifecycle scope once the view
 * exists, and a failure anywhere shows a toast and closes the dialog. The login listener is
 * registered only between onStart and onStop. A login passes the user's id to the launcher through
 * a fragment result before the dialog closes.
 */
package com.transsion.tvui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.toast.ToastUtils
import com.galviza.loginapi.bean.UserInfo
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvui.R
import com.transsion.tvui.viewmodel.qrCodeBitmap
import kotlinx.coroutines.launch
import login.LoginListener
import login.LoginService

/**
 * 扫码登录弹窗: shows the QR code with which a phone signs this TV (its visitor id) in, and closes
 * with a result for [TvQrLoginLauncher.listenForResult] once the sign-in service reports the
 * login. Back closes it without a result. Opened by [TvQrLoginLauncher.showIfAbsent].
 */
class TvQrLoginDialogFragment : DialogFragment() {

    private val loginListener = object : LoginListener {
        override fun onLogin(user: UserInfo) = onSignedIn(user)
        override fun onLogout() {}
        override fun onUpdateUserInfo(user: UserInfo) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_tv_qr_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Any thrown error, failed response or missing field leaves uid null.
            val uid = runCatching { TvServiceLocator.getUserInfoApi().fetchUserInfo() }.getOrNull()
                ?.takeIf { it.isSuccess() }?.data?.uid
            // The QR content is the uid prefixed with tvlogin:, drawn at QR_SIZE_PX; a failed draw
            // also gives null.
            val qr = uid?.let { runCatching { qrCodeBitmap("tvlogin:$it", QR_SIZE_PX) }.getOrNull() }
            if (qr == null) {
                ToastUtils.showWarning(R.string.tv_qr_login_toast_load_failed)
                dismissDialog()
                return@launch
            }
            view.findViewById<ImageView>(R.id.tvQrCodeImage).setImageBitmap(qr)
            view.findViewById<View>(R.id.tvQrLoginLoadingText).visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        // Logins that come while the dialog is stopped are not seen.
        LoginService.registerLoginListener(loginListener)
    }

    override fun onStop() {
        LoginService.unregisterLoginListener(loginListener)
        super.onStop()
    }

    private fun onSignedIn(user: UserInfo) {
        // A login that arrives after the dialog is gone does nothing.
        if (!isAdded) return
        // parentFragmentManager here is the host fragment's childFragmentManager, where
        // listenForResult waits.
        parentFragmentManager.setFragmentResult(TvQrLoginLauncher.REQUEST_KEY, bundleOf("userId" to user.userId))
        dismissDialog()
    }

    fun dismissDialog() {
        // Allowing state loss lets this close the dialog even after state is saved.
        if (isAdded) dismissAllowingStateLoss()
    }

    private companion object {
        const val QR_SIZE_PX = 400
    }
}
