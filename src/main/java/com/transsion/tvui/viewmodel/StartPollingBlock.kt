/*
 * Polls a trading order's status until a final result, a timeout or the scope stops being active,
 * and sets `polling` in the view model's UI state for the whole run. Each pass first checks
 * elapsed realtime against the timeout, then queries the repository. A successful response with
 * data replaces the interval and timeout with the server's values. Pending or null results keep
 * the loop going, while success, failure, cancel or timeout end it with a tracking event and a
 * toast or dialog. After the loop, `polling` is cleared and, for an ending result, order
 * recreation is scheduled.
 */
package com.transsion.tvui.viewmodel

import android.os.SystemClock
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffPurchaseResult
import com.transsion.tvui.R
import logging.AppLogger
import tracking.EventTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

/*
* 轮询订单交易状态，直到得到最终结果、超时或协程取消。
* */
internal class StartPollingBlock(
    private val webUrlExpireSeconds: Int?,
    private val viewModel: VipPayViewModel,
    private val sku: VipPaySkuUiModel,
    private val tradingOrderId: String,
) {
    suspend fun run(scope: CoroutineScope) {
        // Counts every status query sent, failed ones included, and goes into each tracking event.
        // The timeout check runs before the increment, so a timeout reports only queries already
        // made.
        var attemptCount = 0
        // 轮询结束后是否需要重新创建订单，以及重建前的延迟
        var shouldRecreateOrder = false
        // Stays 300 ms for failure, cancel and timeout. Only success raises it.
        var recreateDelayMillis = 300L
        // 默认轮询间隔，接口返回后覆盖
        var pollingIntervalSeconds: Int = 2
        // Uses the web URL expiry if given, or else 120 s, with a 10 s floor. For example, null
        // gives 120 and 5 gives 10.
        var pollingTimeoutSeconds: Int = (webUrlExpireSeconds ?: 120).coerceAtLeast(10)
        // SystemClock 相对独立，设备重启为0，不受系统时间修改影响
        val loadingStartRealtime = SystemClock.elapsedRealtime()
        viewModel.mutableUiState.update { current -> // 原子更新状态
            current.copy(polling = true)
        }
        // If the loop exits through this condition, `shouldRecreateOrder` stays false, so no
        // recreation is scheduled.
        while (scope.isActive) {
            // Integer division truncates, so 9,999 ms counts as 9 s and a 10 s timeout fires only
            // at the next check.
            val pollingElapsedSeconds = ((SystemClock.elapsedRealtime() - loadingStartRealtime) / 1000L).toInt()
            if (pollingElapsedSeconds >= pollingTimeoutSeconds) {
                val elapsedRealtimeMillis = SystemClock.elapsedRealtime() - loadingStartRealtime
                // Elapsed time is taken again in milliseconds so the event carries finer timing
                // than the whole-second check.
                EventTracker.reportPollTimeout(viewModel.buildPaymentEventFor(sku, elapsedRealtimeMillis, attemptCount), "poll_timeout")
                viewModel.showWarnToastFor(R.string.tv_vip_pay_toast_poll_timeout)
                shouldRecreateOrder = true
                break
            }
            attemptCount++
            val tradingStatusResult = runCatching {
                viewModel.vipRepository.pollingOrderStatus(tradingOrderId) // 通过订单编号 查询交易状态
            }
            // An exception is only logged. The loop waits the current interval and retries while
            // the timeout clock keeps running.
            if (tradingStatusResult.isFailure) {
                AppLogger.log("VipPayViewModel", "pollingOrderStatus error: ${tradingStatusResult.exceptionOrNull()?.message ?: ""}")
                delay(pollingIntervalSeconds * 1000L)
                continue
            }
            val apiRsp = tradingStatusResult.getOrNull()
            if (apiRsp == null) { // 返回为空时等待后继续轮询
                delay(pollingIntervalSeconds * 1000L)
                continue
            }
            // Only a successful response with data can end the loop. Any other response is logged
            // and retried.
            if (apiRsp.isSuccess() && apiRsp.data != null) {
                val data = apiRsp.data
                // 接口成功返回每次轮询时间和超时时间
                pollingIntervalSeconds = data?.pollingPerSeconds ?: pollingIntervalSeconds
                // A server value of 0 or less becomes 1 s, so the delay never turns into a busy
                // loop.
                pollingIntervalSeconds = pollingIntervalSeconds.coerceAtLeast(1)
                // The new timeout is measured from the original start. A smaller value can
                // therefore end polling at the next check.
                pollingTimeoutSeconds = data?.pollingExpireSeconds ?: pollingTimeoutSeconds
                pollingTimeoutSeconds = pollingTimeoutSeconds.coerceAtLeast(10)
                // A null result is treated like the pending states and keeps polling.
                when (data?.purchaseResult) { // 根据交易状态进行UI更新
                    null,
                    BffPurchaseResult.PurchaseResultUnShip,
                    BffPurchaseResult.PurchaseResultPaying,
                    BffPurchaseResult.PurchaseResultUnPay -> {
                        // 交易未完成或状态为空时，等待后继续轮询
                        delay(pollingIntervalSeconds * 1000L)
                        // Skips the `break` below, so the loop goes on.
                        continue
                    }
                    BffPurchaseResult.PurchaseResultSuccess -> {
                        val settlementElapsed = SystemClock.elapsedRealtime() - loadingStartRealtime
                        EventTracker.reportPurchaseSuccess(viewModel.buildPaymentEventFor(sku, settlementElapsed, attemptCount), "PurchaseResultSuccess")
                        // The premium flag is set on the account when logged in, otherwise on the
                        // visitor.
                        if (viewModel.isLoggedIn()) {
                            viewModel.setAccountPremiumActive(true)
                        } else {
                            viewModel.setVisitorPremiumActive(true)
                        }
                        TvServiceLocator.setVipState(true)
                        viewModel.refreshIdentityStateFor(isPremiumUser = false, isLoggedIn = false)
                        viewModel.refreshVipStatusAfterPurchaseFor()
                        viewModel.showSuccessToastFor(R.string.tv_vip_pay_toast_purchase_success)
                        // Success waits 1000 ms before recreating, instead of 300 ms.
                        recreateDelayMillis = 1000L
                    }
                    BffPurchaseResult.PurchaseResultFail,
                    BffPurchaseResult.PurchaseResultPayFail -> {
                        val settlementElapsed = SystemClock.elapsedRealtime() - loadingStartRealtime
                        EventTracker.reportPurchaseFailed(viewModel.buildPaymentEventFor(sku, settlementElapsed, attemptCount), data.purchaseResult?.name ?: "")
                        // Only the payment-failed dialog stays open; the other two dialogs are
                        // closed in the same atomic update.
                        viewModel.mutableUiState.update { current ->
                            current.copy(
                                showLogoutDialog = false,
                                showPaymentFailedDialog = true,
                                showTransferDialog = false,
                            )
                        }
                    }
                    BffPurchaseResult.PurchaseResultCancel -> {
                        val settlementElapsed = SystemClock.elapsedRealtime() - loadingStartRealtime
                        EventTracker.reportPurchaseCancelled(viewModel.buildPaymentEventFor(sku, settlementElapsed, attemptCount), "PurchaseResultCancel")
                        viewModel.showInfoToastFor(R.string.tv_vip_pay_toast_purchase_cancel)
                    }
                }
                // Success, failure and cancel all reach this point and stop polling. Only the
                // pending states skipped it.
                shouldRecreateOrder = true
                break
            }
            AppLogger.log("VipPayViewModel", "pollingOrderStatus failed: code=${apiRsp.code}, msg=${apiRsp.message ?: ""}")
            delay(pollingIntervalSeconds * 1000L)
        }
        // Runs after any loop exit that is not an exception.
        viewModel.mutableUiState.update { current ->
            current.copy(polling = false)
        }
        // 得到最终结果或超时后，若协程仍活跃则延迟重建订单
        if (shouldRecreateOrder && scope.isActive) {
            // Passes the chosen delay, 1000 ms after success or 300 ms otherwise.
            viewModel.scheduleOrderRecreateFor(recreateDelayMillis)
        }
    }
}
