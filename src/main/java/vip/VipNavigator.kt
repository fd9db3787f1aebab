package vip

import com.therouter.TheRouter
import com.transsion.tvui.constants.VipPayPageFrom

/** Opens the VIP purchase page by its route, saying where the user came from (and for which title, if any). */
object VipNavigator {
    fun openVipPay(pageFrom: VipPayPageFrom, subjectId: String = "") {
        TheRouter.build("/tv/vip_pay")
            .withString("pageFrom", pageFrom.value)
            .withString("subjectId", subjectId)
            .navigation()
    }
}
