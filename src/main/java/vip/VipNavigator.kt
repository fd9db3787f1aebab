/*
 * Opens the VIP purchase page through TheRouter, passing where it was opened from and the title
 * the user was on.
 */
package vip

import com.therouter.TheRouter
import com.transsion.tvui.constants.VipPayPageFrom

/**
 * Opens the VIP purchase page (route "/tv/vip_pay") with where it was opened from and the title
 * the user was on, if any.
 */
object VipNavigator {
    /**
     * pageFrom comes from the enum's value; the subject id may be null.
     */
    fun openVipPay(from: VipPayPageFrom, subjectId: String? = null) {
        // navigation() with no context opens the route with TheRouter's default context.
        TheRouter.build("/tv/vip_pay")
            .withString("pageFrom", from.value)
            .withString("subjectId", subjectId)
            .navigation()
    }
}
