/*
 * Shows the region notice on first start and records in the launch prefs that it was answered,
 * whether by either button or by BACK. The change button also routes to the settings with pageFrom
 * "firstopen", which makes the settings open the region page straight away.
 */
package com.transsion.subroom.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.therouter.TheRouter
import com.transsion.baselib.report.launch.LaunchPrefs
import com.transsion.subroom.R

/**
 * 首次启动的地区提示：说明内容按设备地区展示、可在设置中修改；关闭后记下已提示（is_show_region_notice），不再弹出；
 * 「更改地区」打开设置并直接进入地区页（pageFrom=firstopen）。
 */
class RegionNoticeFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.region_notice_title)
            .setMessage(R.string.region_notice_message)
            .setPositiveButton(R.string.region_notice_ok) { _, _ -> markShown() }
            .setNeutralButton(R.string.region_notice_change) { _, _ ->
                markShown()
                // requireContext() is read inside the click handler, while the fragment is still
                // attached.
                TheRouter.build("/main/setting").withString("pageFrom", "firstopen").navigation(requireContext())
            }
            .create()

    /** BACK closes the notice too; a dismissal by the host's fragment rebuild (new tabs) is no answer. */
    override fun onCancel(dialog: DialogInterface) {
        markShown()
        super.onCancel(dialog)
    }

    /**
     * Only writes true; nothing here reads the flag.
     */
    private fun markShown() = LaunchPrefs.getPrefs().putBoolean(KEY_SHOWN, true)

    companion object {
        private const val KEY_SHOWN = "is_show_region_notice"

        fun newInstance() = RegionNoticeFragment()
    }
}
