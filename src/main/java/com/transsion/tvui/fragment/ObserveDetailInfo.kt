/*
 * Suspends while collecting the detail-info resource flow into ShortTvDetailInfoCollector for this
 * fragment.
 */
package com.transsion.tvui.fragment

internal suspend fun ShortTvDetailFragment.observeDetailInfo() {
    viewModel.shortInfo.collect(ShortTvDetailInfoCollector(this))
}
