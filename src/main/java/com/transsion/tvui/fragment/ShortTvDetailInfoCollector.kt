/*
 * Sets the fragment's unlock flag from each detail-info result and binds the data on success, then
 * always refreshes the nav label and fullscreen button.
 */
package com.transsion.tvui.fragment

import com.transsion.tvdata.bean.BffShortTvInfo
import kotlinx.coroutines.flow.FlowCollector
import resource.Resource

/**
 * 收集短剧详情结果，并据此刷新解锁状态。
 */
internal class ShortTvDetailInfoCollector(
    private val fragment: ShortTvDetailFragment,
) : FlowCollector<Resource<BffShortTvInfo>> {

    override suspend fun emit(value: Resource<BffShortTvInfo>) {
        when (value) {
            is Resource.Success -> {
                // A null isVip counts as locked, so only an explicit true unlocks all episodes.
                fragment.isUnlockedAll = value.data.isVip == true
                fragment.bindDetailInfo(value.data)
            }
            else -> {
                // Any non-success result clears the flag, so an earlier success does not leave
                // everything unlocked.
                fragment.isUnlockedAll = false
            }
        }
        // 无论结果如何，都刷新一次解锁标签与全屏按钮
        fragment.updateNavLabel()
        fragment.updateFullscreenButton()
    }
}
