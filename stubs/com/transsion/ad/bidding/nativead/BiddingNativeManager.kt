package com.transsion.ad.bidding.nativead

import android.app.Activity
import com.google.gson.JsonParser
import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import listener.AdListener
import listener.BiddingAdListener

/**
 * Stand-in for the ad SDK's native ad loader (ads stand-in, see stubs/README.md). Every scene is served the one
 * plain house ad of stubs/ad/house_ad.json; loading tells the listener set with [setAdListener] or [setListener].
 */
class BiddingNativeManager {
    private var sceneId = ""
    private var adListener: AdListener? = null
    private var biddingListener: BiddingAdListener? = null

    fun updateAdScene(scene: String) { sceneId = scene }
    fun setSceneId(scene: String) { sceneId = scene }
    fun setActivity(activity: Activity) {}
    fun preloadVideo(activity: Activity) {}
    fun setAdListener(listener: AdListener?) { adListener = listener }
    fun setListener(listener: BiddingAdListener?) { biddingListener = listener }

    suspend fun loadAd() {
        val loaded = houseAd(sceneId)
        if (loaded == null) {
            val error = TAdErrorCode(1, "no house ad")
            adListener?.onLoadError(error)
            biddingListener?.onLoadFailed(error)
        } else {
            adListener?.onLoaded(loaded)
            biddingListener?.onLoadSuccess(loaded)
        }
    }

    /** Called by NativeWrapperAdView once the material is on screen. */
    fun onShown(bean: BiddingIntermediateMaterialBean?) { adListener?.onShown(bean) }

    fun destroyAd() { destroy() }
    fun destroy() {
        adListener = null
        biddingListener = null
    }

    companion object {
        /** Every scene is served the one house ad, so there is nothing to fetch ahead. */
        fun preload(scene: String) {}

        /** The local data file, read once; null when it is missing. */
        private val houseAdJson by lazy {
            BiddingNativeManager::class.java.classLoader?.getResourceAsStream("ad/house_ad.json")
                ?.bufferedReader()?.use { JsonParser.parseString(it.readText()).asJsonObject }
        }

        /** The house ad of the local data file, for [scene]; null when the file is missing. */
        fun houseAd(scene: String): BiddingIntermediateMaterialBean? {
            val json = houseAdJson ?: return null
            return BiddingIntermediateMaterialBean(
                scene,
                json.get("title").asString,
                json.get("description").asString,
                json.get("buttonText").asString,
                json.get("h5Url").asString,
            )
        }
    }
}
