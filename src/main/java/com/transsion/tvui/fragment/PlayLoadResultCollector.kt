/*
 * Collects play-info load results from a flow and logs only failures with their error; success and
 * loading emissions have no effect.
 */
package com.transsion.tvui.fragment

import resource.Resource
import com.transsion.tvdata.bean.BffPlayInfoData
import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

object PlayLoadResultCollector : FlowCollector<Resource<BffPlayInfoData>> {
    suspend fun logPlayLoadResult(result: Resource<BffPlayInfoData>) {
        when (result) {
            is Resource.Success -> {
                // 成功，无需处理
            }
            is Resource.Loading -> {}
            is Resource.Failure -> {
                // 失败
                AppLogger.v("DetailFragment", "播放流加载失败: ${result.error}")
            }
        }
    }
    /**
     * Each emitted value goes straight to logPlayLoadResult, so collecting never transforms or
     * forwards data.
     */
    override suspend fun emit(value: Resource<BffPlayInfoData>) {
        this.logPlayLoadResult(value)
    }
}
