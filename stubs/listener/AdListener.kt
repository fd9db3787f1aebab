package listener

import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean

/** Stand-in for the ad SDK's full-screen ad listener (ads stand-in, see stubs/README.md). */
interface AdListener {
    fun onLoaded(ecpm: BiddingIntermediateMaterialBean?)
    fun onClosed(ecpm: BiddingIntermediateMaterialBean?)
    fun onShown(ecpm: BiddingIntermediateMaterialBean?)
    fun onLoadError(error: TAdErrorCode?)
    fun onShowError(ecpm: BiddingIntermediateMaterialBean?)
}
