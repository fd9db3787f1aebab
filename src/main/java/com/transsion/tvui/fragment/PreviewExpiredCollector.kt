/*
 * Ends a non-VIP preview. On a true flag it logs, cancels any pending retry, removes the scheduled
 * controls-hide task and shows the expired overlay.
 */
package com.transsion.tvui.fragment

import com.transsion.tvdata.TvServiceLocator
import logging.AppLogger
import kotlinx.coroutines.flow.FlowCollector

class PreviewExpiredCollector(private val fragment: LiveFullScreenFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // 非 VIP 用户预览时间结束
        if (value && !TvServiceLocator.isVip()) {
            AppLogger.logger.logInfo("LiveFullScreenFragment", "[TV_LIVE] preview expired", false)
            fragment.isRetryPending = false
            fragment.mainHandler.removeCallbacks(fragment.hideControlsTask)
            fragment.playerOverlayController.showPreviewExpiredOverlay()
        }
    }
}
