package vip

import com.transsion.tvui.constants.VipPayPageFrom
import tracking.EventTracker

/**
 * VIP entry points: reports where the VIP page is opened from and opens it through [VipNavigator],
 * and reports the clicks on the page's account buttons.
 */
object VipTracker {
    /** Reports only; the caller opens the page itself. */
    fun reportPayPage(from: VipPayPageFrom, subjectId: String? = null) {
        EventTracker.report("vip_pay_open", mapOf("page_from" to from.value, "content_id" to subjectId))
    }

    /** Reports and opens the VIP page. */
    fun openPayPage(from: VipPayPageFrom, subjectId: String? = null) {
        reportPayPage(from, subjectId)
        VipNavigator.openVipPay(from, subjectId)
    }

    fun navigateToVip(from: VipPayPageFrom, subjectId: String? = null) = openPayPage(from, subjectId)

    fun trackClick(from: VipPayPageFrom, subjectId: String? = null) = openPayPage(from, subjectId)

    fun reportLoginClick() = EventTracker.report("vip_pay_login_click")

    fun reportRestoreClick() = EventTracker.report("vip_pay_restore_click")
}
