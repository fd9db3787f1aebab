/*
 * Holds the last started popup in a static field, so release() can close it without looking it up
 * through a fragment manager.
 */
package com.transsion.subroom.ad

import androidx.fragment.app.DialogFragment

/** 首页弹窗广告的宿主；[release] 在首页销毁时关闭仍在显示的弹窗。 */
class MainPopupDialogFragment : DialogFragment() {

    override fun onStart() {
        super.onStart()
        shown = this
    }

    companion object {
        private var shown: MainPopupDialogFragment? = null

        fun release() {
            shown?.dismissAllowingStateLoss()
            shown = null
        }
    }
}
