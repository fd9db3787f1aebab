package listener

import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean

/** Stand-in for the ad SDK's bidding load listener (ads stand-in, see stubs/README.md). */
open class BiddingAdListener {
    open fun onLoadFailed(errorCode: TAdErrorCode?) {}
    open fun onLoadSuccess(maxEcpmObject: BiddingIntermediateMaterialBean?) {}
}
