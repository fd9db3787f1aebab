/*
 * Reads and writes the visitor uid under one launch-prefs key; visitorUid() is null until a uid
 * has been saved.
 */
package com.transsion.subroom.config

import com.transsion.baselib.report.launch.LaunchPrefs

/** 本地缓存的访客 uid（未登录时后端分配给本机的用户 id）。 */
object VisitorUidStore {
    private const val KEY_VISITOR_UID = "k_tv_visitor_uid"

    fun visitorUid(): String? = LaunchPrefs.getPrefs().getString(KEY_VISITOR_UID, null)

    fun saveVisitorUid(uid: String) {
        LaunchPrefs.getPrefs().putString(KEY_VISITOR_UID, uid)
    }
}
