/*
 * Shows an update dialog that cannot be cancelled, built from the version info passed in through
 * newInstance. Its positive button gets a new click handler once the dialog shows, so a press does
 * not close the dialog. Instead the press starts ForceUpdateManager's download and turns the
 * button into a progress label until the download completes.
 */
package com.transsion.subroom.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.transsion.subroom.R
import com.transsion.update.DownloadProgressCallback
import com.transsion.update.ForceUpdateManager
import com.transsion.version.update.RemoteVersionInfo

/**
 * 强制升级弹窗：不可取消；“更新”开始下载新版本 APK 并显示进度，下载完成后由 ForceUpdateManager 拉起安装。
 */
class ForceUpdateFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // BACK and taps outside the dialog cannot close it.
        isCancelable = false
        // The positive button's click listener is replaced when the dialog shows, so pressing the
        // button keeps the dialog open instead of going through the default handler, which would
        // close it.
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.tv_new_version)
            .setMessage(R.string.force_update_message)
            .setPositiveButton(R.string.tv_update, null)
            .create()
            .apply { setOnShowListener { getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { startUpdate(it as Button) } } }
    }

    private fun startUpdate(button: Button) {
        @Suppress("DEPRECATION")
        val info = arguments?.getSerializable(KEY_INFO) as? RemoteVersionInfo ?: return
        // Without version info or a package URL, the click does nothing and the button stays
        // enabled.
        val url = info.installPkgUrl ?: return
        // Disabled so that repeated presses cannot start downloads side by side.
        button.isEnabled = false
        button.setText(R.string.tv_updating)
        // A missing version code is passed as an empty string.
        ForceUpdateManager.startDownloadAPkProgress(requireContext(), url, info.installPkgVersionCode?.toString().orEmpty(),
            object : DownloadProgressCallback {
                override fun onStart() {}
                override fun onProgress(progress: Int) {
                    // Changes go through button.post, so they run on the UI thread whatever thread
                    // the callback arrives on.
                    button.post { button.text = getString(R.string.force_update_progress, progress) }
                }
                override fun onComplete() {
                    // Once the download completes, the button is enabled again with its first
                    // label.
                    button.post { button.isEnabled = true; button.setText(R.string.tv_update) }
                }
            })
    }

    companion object {
        private const val KEY_INFO = "version_info"

        /**
         * The info is passed as a Serializable argument, so it is still there after the fragment
         * is rebuilt.
         */
        fun newInstance(info: RemoteVersionInfo) = ForceUpdateFragment().apply {
            arguments = Bundle().apply { putSerializable(KEY_INFO, info) }
        }
    }
}
