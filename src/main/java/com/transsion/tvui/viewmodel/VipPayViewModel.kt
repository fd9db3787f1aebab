/*
 * Keeps the VIP pay page in one VipPayUiState flow plus toast events, with private flags for what
 * is known of visitor and account Premium. loadSkuListIfNeed reads the user and then the plans;
 * selectSku records the choice and creates an order, whose job also owns polling. The internal
 * members are what StartPollingBlock and RecreateOrderForCurrentSkuBlock use to read page info,
 * set flags, reschedule orders and raise toasts. The UI's membership, tip and action come only
 * from refreshIdentityStateFor, so it must run after any change of the premium flags or the login.
 */
package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galviza.loginapi.bean.UserInfo
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffVipSku
import com.transsion.tvui.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.AppLogger
import repository.VipApi
import java.util.Currency
import java.util.Locale

/**
 * VIP 付费页的数据：套餐列表、当前选中套餐的订单（二维码 + 金额）与订单轮询（StartPollingBlock），
 * 访客 / 账号两种会员身份、恢复购买、登录后把访客会员转到账号，以及页内弹窗的开关。
 *
 * One order is live at a time: selecting a plan replaces the order and its polling, and a final
 * polling result makes a new order for the selected plan (RecreateOrderForCurrentSkuBlock).
 */
class VipPayViewModel : ViewModel() {
    internal val vipRepository: VipApi = TvServiceLocator.getVipApi()
    internal val mutableUiState = MutableStateFlow(VipPayUiState())
    val uiState: StateFlow<VipPayUiState> = mutableUiState.asStateFlow()
    /**
     * Up to eight toasts wait for a slow collector; tryEmit drops any more, and with no collector
     * every toast is dropped.
     */
    private val toastEvents = MutableSharedFlow<VipPayToastEvent>(extraBufferCapacity = 8)
    val toastFlow: SharedFlow<VipPayToastEvent> = toastEvents.asSharedFlow()

    /**
     * pageFrom and subjectId are only used by buildPaymentEventFor; they stay empty until
     * setPageInfo is called.
     */
    private var pageFrom = ""
    private var subjectId = ""
    /**
     * refreshIdentityStateFor reads the account flag when logged in and the visitor flag
     * otherwise.
     */
    private var visitorPremiumActive = false
    private var accountPremiumActive = false
    /** Set just before the QR login opens while the visitor has Premium; read once the login arrives. */
    private var pendingTransferCheck = false
    /** The live order (creation + polling) or the pending re-creation; replaced, never two. */
    private var orderJob: Job? = null

    fun setPageInfo(pageFrom: String, subjectId: String) {
        this.pageFrom = pageFrom
        this.subjectId = subjectId
    }

    /** Loads the visitor's membership and the plans once; after a failed load the next call tries again. */
    fun loadSkuListIfNeed() {
        val state = mutableUiState.value
        if (state.skuList.isNotEmpty() || state.isSkuLoading) return
        // isSkuLoading blocks a second call while this load is still running.
        mutableUiState.update { it.copy(isSkuLoading = true) }
        viewModelScope.launch {
            // User info comes before the plans, so the identity state is set by the time plans
            // show.
            loadUserInfo()
            val resp = runCatching { vipRepository.getSkuList() }.getOrNull()
            // Plans without a skuId are dropped; a failed or unsuccessful response yields no plans
            // and the load-failed toast.
            val skus = resp?.takeIf { it.isSuccess() }?.data?.items.orEmpty().mapNotNull(::toSkuUiModel)
            mutableUiState.update { it.copy(isSkuLoading = false, skuList = skus) }
            if (skus.isEmpty()) showWarnToastFor(R.string.tv_vip_pay_toast_load_sku_failed)
        }
    }

    private suspend fun loadUserInfo() {
        // Any failure returns here, leaving the premium flags and the identity state unchanged.
        val user = runCatching { TvServiceLocator.getUserInfoApi().fetchUserInfo() }.getOrNull()
            ?.takeIf { it.isSuccess() }?.data ?: return
        // 账号态（userType 1）的会员不写入访客状态。
        if (user.userType == 1) {
            accountPremiumActive = user.isVip == true
        } else {
            visitorPremiumActive = user.isVip == true
            mutableUiState.update { it.copy(visitorId = user.uid.orEmpty()) }
        }
        // Called with false and false, so only the stored flags and the current login decide.
        refreshIdentityStateFor(isPremiumUser = false, isLoggedIn = false)
    }

    private fun toSkuUiModel(sku: BffVipSku): VipPaySkuUiModel? {
        val skuId = sku.skuId?.takeIf { it.isNotBlank() } ?: return null
        val currency = sku.currency.orEmpty()
        // An unknown or empty currency code makes getInstance throw, and the code itself serves as
        // the symbol; e.g. "USD" with price "4.99" gives "$4.99".
        val symbol = runCatching { Currency.getInstance(currency).getSymbol(Locale.US) }.getOrDefault(currency)
        return VipPaySkuUiModel(skuId, currency, sku.name.orEmpty(), "$symbol${sku.price.orEmpty()}")
    }

    fun selectSku(index: Int) {
        // An index outside the plans is ignored: the selection stays and no order is made.
        if (index !in mutableUiState.value.skuList.indices) return
        mutableUiState.update { it.copy(selectedSkuIndex = index) }
        createOrderForSkuAt(index)
    }

    /** Replaces the live order by a new one for the plan at [index], shows its QR code and amount, and polls it. */
    internal fun createOrderForSkuAt(index: Int) {
        // The plan is read at call time; if the index no longer exists, nothing happens and the
        // old order keeps running.
        val sku = mutableUiState.value.skuList.getOrNull(index) ?: return
        orderJob?.cancel()
        orderJob = viewModelScope.launch {
            mutableUiState.update { it.copy(isOrderLoading = true, polling = false) }
            val order = runCatching { vipRepository.createOrder(sku.skuId) }.getOrNull()?.takeIf { it.isSuccess() }?.data
            val orderId = order?.tradingOrderId
            val webUrl = order?.webUrl
            // Both an order id and a web URL are required: the URL goes into the QR code and the
            // id goes to polling.
            if (orderId.isNullOrBlank() || webUrl.isNullOrBlank()) {
                mutableUiState.update { it.copy(isOrderLoading = false) }
                showWarnToastFor(R.string.tv_vip_pay_toast_create_order_failed)
                return@launch
            }
            // A QR failure only raises a toast; the amount is still shown and polling still
            // starts.
            val qr = runCatching { qrCodeBitmap(webUrl, QR_SIZE_PX) }.getOrNull()
            if (qr == null) showWarnToastFor(R.string.tv_vip_pay_toast_qr_generate_failed)
            mutableUiState.update { it.copy(isOrderLoading = false, qrBitmap = qr, qrAmountText = sku.priceText) }
            // Given this coroutine's scope, so work it starts there ends when orderJob is
            // cancelled by the next order.
            StartPollingBlock(order.webUrlExpireSeconds, this@VipPayViewModel, sku, orderId).run(this)
        }
    }

    internal fun scheduleOrderRecreateFor(delayMs: Long) {
        // The old job is not cancelled here; from now on createOrderForSkuAt cancels this delayed
        // re-creation instead.
        orderJob = viewModelScope.launch { RecreateOrderForCurrentSkuBlock(delayMs, this@VipPayViewModel).run() }
    }

    /**
     * is_login reflects the login state at the moment the event is built.
     */
    internal fun buildPaymentEventFor(sku: VipPaySkuUiModel, elapsedMs: Long, attempts: Int): Map<String, Any?> = mapOf(
        "sku_id" to sku.skuId, "currency" to sku.currency, "price" to sku.priceText, "page_from" to pageFrom,
        "content_id" to subjectId, "elapsed_ms" to elapsedMs, "attempts" to attempts, "is_login" to isLoggedIn(),
    )

    internal fun isLoggedIn(): Boolean = mutableUiState.value.isLoggedIn

    internal fun setAccountPremiumActive(active: Boolean) {
        accountPremiumActive = active
    }

    internal fun setVisitorPremiumActive(active: Boolean) {
        visitorPremiumActive = active
    }

    /**
     * Works out the membership, login tip and account action of the current identity from the
     * premium flags; [isPremiumUser] and [isLoggedIn] can only add to what is known.
     */
    internal fun refreshIdentityStateFor(isPremiumUser: Boolean, isLoggedIn: Boolean) {
        // Both results are ORed with the arguments, so passing true can only raise them. E.g.
        // logged out with visitorPremiumActive true gives PREMIUM, LOGIN_FOR_TRANSFER and LOGIN.
        mutableUiState.update { state ->
            val loggedIn = isLoggedIn || state.isLoggedIn
            val premium = isPremiumUser || if (loggedIn) accountPremiumActive else visitorPremiumActive
            state.copy(
                membershipLevel = if (premium) VipMembershipLevel.PREMIUM else VipMembershipLevel.FREE,
                loginTipType = when {
                    loggedIn -> VipLoginTipType.NONE
                    // A logged-in user never sees a tip; a logged-out visitor with Premium is
                    // asked to log in so it can be moved.
                    visitorPremiumActive -> VipLoginTipType.LOGIN_FOR_TRANSFER
                    else -> VipLoginTipType.LOGIN_FOR_PURCHASE
                },
                primaryAction = if (loggedIn) VipPrimaryAction.LOGOUT else VipPrimaryAction.LOGIN,
            )
        }
    }

    /** Stores the backend's membership after a purchase (TvServiceLocator, VipStorage). */
    internal fun refreshVipStatusAfterPurchaseFor() {
        // The result of the refresh is not checked, and this call changes no UI state.
        viewModelScope.launch { TvServiceLocator.refreshVipStateFromServer() }
    }

    internal fun showWarnToastFor(resId: Int) = toastEvents.tryEmit(VipPayToastEvent(VipPayToastType.WARN, resId))

    internal fun showSuccessToastFor(resId: Int) = toastEvents.tryEmit(VipPayToastEvent(VipPayToastType.SUCCESS, resId))

    internal fun showInfoToastFor(resId: Int) = toastEvents.tryEmit(VipPayToastEvent(VipPayToastType.INFO, resId))

    /** Takes the login state from the sign-in service; a fresh login after [markTransferCheckBeforeLogin] may open the transfer dialog. */
    fun syncLoginState(isLoggedIn: Boolean, userInfo: UserInfo?) {
        // A login counts as arriving only on the change from logged out to logged in, so repeated
        // syncs while logged in do not reopen the transfer dialog.
        val loginArrived = isLoggedIn && !mutableUiState.value.isLoggedIn
        val showTransfer = loginArrived && pendingTransferCheck && visitorPremiumActive
        // The first login to arrive uses up the pending check, even when no dialog is shown.
        if (loginArrived) pendingTransferCheck = false
        // && binds before ||, so an open transfer dialog stays open only while logged in, and a
        // logout closes it. The display name falls back to the username when the nickname is null
        // or blank.
        mutableUiState.update {
            it.copy(
                isLoggedIn = isLoggedIn,
                displayName = userInfo?.nickname?.takeIf { name -> name.isNotBlank() } ?: userInfo?.username.orEmpty(),
                displayUserId = userInfo?.userId.orEmpty(),
                avatarUrl = userInfo?.avatar,
                showTransferDialog = showTransfer || it.showTransferDialog && isLoggedIn,
            )
        }
        // Recomputes membership, tip and action with the login state just stored.
        refreshIdentityStateFor(isPremiumUser = false, isLoggedIn = false)
    }

    /** 登录入口前记录导转校验标记：visitor Premium now means the transfer question after login. */
    fun markTransferCheckBeforeLogin() {
        // Set only when logged out and Premium is known, from this page's visitor flag or the
        // global isVip; a logged-in user always clears it.
        pendingTransferCheck = !isLoggedIn() && (visitorPremiumActive || TvServiceLocator.isVip())
    }

    /** Asks before logging out (the logout dialog); the fragment logs out on confirm. */
    fun handleLogout() {
        // Opening the logout dialog closes the other two, so only one dialog shows at a time.
        mutableUiState.update { it.copy(showLogoutDialog = true, showTransferDialog = false, showPaymentFailedDialog = false) }
    }

    /** Closes the page's dialogs and drops a pending transfer check. */
    fun resetTransferState() {
        pendingTransferCheck = false
        resetUiState()
    }

    /** Closes the page's dialogs. */
    fun resetUiState() {
        mutableUiState.update { it.copy(showLogoutDialog = false, showTransferDialog = false, showPaymentFailedDialog = false) }
    }

    /** Moves the visitor's Premium to the signed-in account ([addToAccount]) or leaves it. */
    fun confirmTransferToCurrentAccount(addToAccount: Boolean) {
        // Dialogs close before the transfer starts, including when it later fails.
        resetUiState()
        if (!addToAccount) {
            showInfoToastFor(R.string.tv_vip_pay_toast_transfer_skipped)
            return
        }
        viewModelScope.launch {
            // Sends the visitorId that loadUserInfo stored for a non-account user.
            val resp = runCatching { vipRepository.migrateVipAssets(mutableUiState.value.visitorId) }.getOrNull()
            // The check below fails when there is no data, or when no time was moved and executed
            // is not true; e.g. transferSeconds "0" with executed true succeeds, while "abc" with
            // executed null fails.
            val data = resp?.takeIf { it.isSuccess() }?.data
            // 只有确实转移了时长（或服务端报告已执行）才算导转成功。
            if (data == null || (data.transferSeconds?.toLongOrNull() ?: 0L) <= 0L && data.executed != true) {
                AppLogger.warn(TAG, "migrateVipAssets failed: code=${resp?.code}, msg=${resp?.message.orEmpty()}")
                return@launch
            }
            // Premium moves from the visitor flag to the account flag, and globally through
            // setVipState, before the UI is refreshed.
            accountPremiumActive = true
            visitorPremiumActive = false
            TvServiceLocator.setVipState(true)
            refreshIdentityStateFor(isPremiumUser = false, isLoggedIn = false)
            showSuccessToastFor(R.string.tv_vip_pay_toast_transfer_added)
        }
    }

    /** Asks the backend whether this user has Premium and shows it when so. */
    fun restoreMembershipState() {
        viewModelScope.launch {
            // A false result counts as a failed request; isVip is only read after the refresh.
            if (!TvServiceLocator.refreshVipStateFromServer()) {
                showWarnToastFor(R.string.tv_vip_pay_toast_restore_failed)
                return@launch
            }
            if (!TvServiceLocator.isVip()) {
                showInfoToastFor(R.string.tv_vip_pay_toast_restore_no_membership)
                return@launch
            }
            // The restored Premium goes to the current identity: the account when logged in, the
            // visitor otherwise.
            if (isLoggedIn()) setAccountPremiumActive(true) else setVisitorPremiumActive(true)
            refreshIdentityStateFor(isPremiumUser = false, isLoggedIn = false)
            showSuccessToastFor(R.string.tv_vip_pay_toast_restore_success)
        }
    }

    private companion object {
        const val TAG = "VipPayViewModel"
        /**
         * Width and height in pixels of the order's QR bitmap.
         */
        const val QR_SIZE_PX = 360
    }
}

enum class VipMembershipLevel { FREE, PREMIUM }

enum class VipLoginTipType { NONE, LOGIN_FOR_PURCHASE, LOGIN_FOR_TRANSFER }

enum class VipPayToastType { INFO, SUCCESS, WARN }
