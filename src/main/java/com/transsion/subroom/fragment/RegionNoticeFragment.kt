package com.transsion.subroom.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.transsion.baselib.report.launch.LaunchPrefs
import com.transsion.subroom.R

/**
 * 首次启动的地区提示：说明内容按设备地区展示、可在设置中修改；关闭后记下已提示（is_show_region_notice），不再弹出。
 */
class RegionNoticeFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.region_notice_title)
            .setMessage(R.string.region_notice_message)
            .setPositiveButton(R.string.region_notice_ok, null)
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        LaunchPrefs.getPrefs().putBoolean(KEY_SHOWN, true)
        super.onDismiss(dialog)
    }

    companion object {
        private const val KEY_SHOWN = "is_show_region_notice"

        fun newInstance() = RegionNoticeFragment()
    }
}
