package com.transsion.ad.bidding.base

/**
 * Stand-in for the ad SDK's loaded ad material (ads stand-in, see stubs/README.md): the one plain house ad read from
 * stubs/ad/house_ad.json.
 */
data class BiddingIntermediateMaterialBean(
    val sceneId: String,
    val title: String,
    val description: String,
    val buttonText: String,
    val h5Url: String,
)
