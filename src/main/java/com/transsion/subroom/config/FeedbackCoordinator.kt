/*
 * Asks the backend for the user info and stores the visitor uid when the answer carries one.
 */
package com.transsion.subroom.config

import com.transsion.tvdata.TvServiceLocator

/** 反馈相关：向后端取本机的访客 uid（反馈与会员卡片用），取到后存入 [VisitorUidStore]。 */
object FeedbackCoordinator {

    /** The visitor uid from the backend's user info; null when the backend answers for an account. */
    suspend fun fetchVisitorUid(): Result<String?> = runCatching {
        val resp = TvServiceLocator.getUserInfoApi().fetchUserInfo()
        // A non-success answer throws here and comes back as a failed Result that carries the code
        // and message.
        check(resp.isSuccess()) { "fetchUserInfo code=${resp.code}, msg=${resp.message.orEmpty()}" }
        // Only data with userType 0 and a non-blank uid is saved and returned; any other data
        // gives success with null.
        resp.data?.takeIf { it.userType == 0 }?.uid?.takeIf { it.isNotBlank() }
            ?.also { VisitorUidStore.saveVisitorUid(it) }
    }
}
