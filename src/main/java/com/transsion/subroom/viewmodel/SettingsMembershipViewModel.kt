/*
 * Builds the settings-page membership card by merging local login info, a visitor uid and a remote
 * user-info snapshot into one MembershipCardUiState and posting it to a LiveData.
 * refreshMembershipState, restoreMembershipState and the transfer confirmation all end in
 * postMembershipUiState. That method keeps separate visitor and account VIP flags and decides
 * whether the visitor-to-account transfer dialog is shown. The dialog flags carry over from one
 * call to the next. markTransferCheckBeforeLogin should run before login so the first logged-in
 * refresh can raise the dialog. confirmTransferToCurrentAccount and publishState close the dialog
 * and clear those flags.
 */
package com.transsion.subroom.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.therouter.TheRouter
import com.transsion.subroom.config.FeedbackCoordinator
import com.transsion.subroom.config.VisitorUidStore
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffUserInfoData
import com.galviza.loginapi.bean.UserInfo
import transfer.TransferDecision
import logging.AppLogger
import kotlinx.coroutines.launch
import login.LoginApi

/**
 * Membership and dialog state lives in private fields that carry over between refreshes; the
 * LiveData only holds the last snapshot built from them.
 */
class SettingsMembershipViewModel : ViewModel() {

    /**
     * 设置页会员卡片 UI 状态。
     */
    data class MembershipCardUiState(
        val isLogin: Boolean,
        val isVip: Boolean,
        val displayName: String,
        val accountId: String,
        val avatarUrl: String,
        val vipExpireAtSeconds: Long?,
        val showTransferDialog: Boolean
    )

    /**
     * 恢复会员态的结果。
     */
    enum class RestoreMembershipResult {
        /**
         * RESTORED means the server refresh returned true and the locator then reports VIP.
         * NO_MEMBERSHIP means the refresh returned true without VIP. FAILED means the refresh
         * threw or returned anything but true.
         */
        RESTORED,
        NO_MEMBERSHIP,
        FAILED
    }

    private companion object {
        private const val TAG = "SettingsMembershipVM"
    }

    /**
     * Starts as a logged-out, non-VIP card with empty strings and no dialog, so publishState finds
     * a value to copy unless something else sets the LiveData to null.
     */
    private val uiStateLiveData: MutableLiveData<MembershipCardUiState> =
        MutableLiveData(
            MembershipCardUiState(
                isLogin = false,
                isVip = false,
                displayName = "",
                accountId = "",
                avatarUrl = "",
                vipExpireAtSeconds = null,
                showTransferDialog = false
            )
        )

    /**
     * Visitor-side entitlement, written only while logged out and the remote user type is not 1,
     * and cleared after a successful transfer.
     */
    private var visitorPremiumActive: Boolean = false
    private var visitorVipExpireAt: Long? = null
    /**
     * Account-side entitlement, taken from remote data while logged in, or forced to true after a
     * successful transfer.
     */
    private var accountPremiumActive: Boolean = false
    private var accountVipExpireAt: Long? = null
    /**
     * Login flag from the previous postMembershipUiState pass; comparing it with the new value
     * detects a logged-out to logged-in transition.
     */
    private var isLoggedIn: Boolean = false
    /**
     * Mirrors the last showTransferDialog decision and is fed back into shouldKeepTransferDialog
     * on the next pass.
     */
    private var transferDialogShowing: Boolean = false
    /**
     * Set before login when the visitor had VIP; consumed once by the first pass that sees the
     * user logged in.
     */
    private var pendingTransferCheck: Boolean = false
    /**
     * Sticky flag that keeps the dialog open across later passes while logged in; dropped as soon
     * as a pass sees the user logged out.
     */
    private var keepTransferDialogByLoginFlow: Boolean = false
    /**
     * Set on the pass where login first appears while a check is pending; for that pass it
     * suppresses the ordinary login-transition decision so the pending flag decides instead.
     */
    private var waitTransferDecisionAfterLoginVipStatus: Boolean = false
    /**
     * Last resolved visitor uid, or empty when none was found; reused as old_uid for the asset
     * migration.
     */
    private var cachedVisitorUid: String = ""

    /**
     * Returns the mutable LiveData itself, so callers can write to it as well as observe it.
     */
    fun getUiStateLiveData(): MutableLiveData<MembershipCardUiState> = uiStateLiveData

    /**
     * 统一拉取用户态快照，并推送 UI 状态。
     */
    private suspend fun postMembershipUiState() {
        val loginApi = TheRouter.get(LoginApi::class.java)
        var localUserInfo = loginApi?.getUserInfo()
        var localIsLogin = loginApi?.isLoggedIn() == true
        val previousLoggedIn = isLoggedIn
        // Resolved before the remote call and may trigger a network fetch when the local store is
        // empty; a null result is cached as an empty string.
        val localVisitorUidSource = resolveVisitorUid()
        cachedVisitorUid = localVisitorUidSource.orEmpty()
        // Any failure yields null, which later sets whichever VIP flag is active to false, because
        // isVip is then not true.
        val remoteUserInfo = requestUserInfo()
        // When logged out locally but the server reports an account user (type 1), the local login
        // info is rewritten and this pass treats the user as logged in.
        if (!localIsLogin) {
            val syncedUserInfo = syncLoginStateFromRemoteUserInfo(
                loginApi = loginApi,
                localUserInfo = localUserInfo,
                remoteUserInfo = remoteUserInfo
            )
            if (syncedUserInfo != null) {
                localUserInfo = syncedUserInfo
                localIsLogin = true
            }
        }
        // Example: previous pass logged out, this pass logged in, pending true. The wait flag
        // becomes true, so the login-transition decision below yields false and the pending flag
        // is consumed instead.
        if (!previousLoggedIn && localIsLogin && pendingTransferCheck) {
            waitTransferDecisionAfterLoginVipStatus = true
        }
        isLoggedIn = localIsLogin
        val remoteIsVip = remoteUserInfo?.isVip == true
        val remoteUserType = remoteUserInfo?.userType
        // Expiry is read as seconds; a missing or non-numeric value becomes null.
        val remoteVipExpireAtSeconds = remoteUserInfo?.vipExpireAt?.toLongOrNull()
        if (localIsLogin) {
            accountPremiumActive = remoteIsVip
            // The expiry is kept only while VIP, so a lapsed membership shows no date.
            accountVipExpireAt = remoteVipExpireAtSeconds.takeIf { remoteIsVip }
        } else {
            // 未登录或访客上下文下，更新访客会员状态；账号上下文数据不写入访客缓存。
            if (remoteUserType != 1) {
                visitorPremiumActive = remoteIsVip
                visitorVipExpireAt = remoteVipExpireAtSeconds.takeIf { remoteIsVip }
            } else {
                AppLogger.warn(
                    tag = TAG,
                    message = "postMembershipUiState skip visitor vip update in account context, remoteUid=${remoteUserInfo?.uid.orEmpty()}"
                )
            }
        }
        // Uses transferDialogShowing from the previous pass, so a dialog already on screen can be
        // kept open by the remote state.
        val shouldKeepTransferDialogOnRemote = TransferDecision.shouldKeepTransferDialog(
            transferDialogShowing = transferDialogShowing,
            isLoggedIn = isLoggedIn,
            visitorPremiumActive = visitorPremiumActive,
            accountPremiumActive = accountPremiumActive
        )
        val shouldShowTransferDialogOnLoginTransition = if (waitTransferDecisionAfterLoginVipStatus) {
            false
        } else {
            TransferDecision.shouldShowTransferDialogOnLogin(
                previousLoggedIn = previousLoggedIn,
                isLoggedIn = isLoggedIn,
                visitorPremiumActive = visitorPremiumActive,
                accountPremiumActive = accountPremiumActive
            )
        }

        // Consumes the pending check only once logged in. The wait flag is reset and the pending
        // value is returned then cleared, so one mark raises the dialog at most once.
        val shouldShowTransferDialogAfterLoginRemoteStatus = if (localIsLogin && waitTransferDecisionAfterLoginVipStatus) {
            waitTransferDecisionAfterLoginVipStatus = false
            val shouldShow = pendingTransferCheck
            pendingTransferCheck = false
            shouldShow
        } else {
            false
        }
        if (shouldShowTransferDialogAfterLoginRemoteStatus && !visitorPremiumActive) {
            // 由登录前的待检查标志触发弹窗时，补齐访客权益标记。
            visitorPremiumActive = true
        }

        // 未登录且访客未开通会员时，清空待检查标志。
        if (!localIsLogin && !visitorPremiumActive) {
            waitTransferDecisionAfterLoginVipStatus = false
            pendingTransferCheck = false
        }
        if (
            shouldKeepTransferDialogOnRemote ||
            shouldShowTransferDialogOnLoginTransition ||
            shouldShowTransferDialogAfterLoginRemoteStatus
        ) {
            // Once any trigger fires, this flag stays true on later passes until a pass sees the
            // user logged out or publishState clears it.
            keepTransferDialogByLoginFlow = true
        }

        // 仅在登录态内保持导转弹窗。
        val keepTransferDialogByLoginFlowState = keepTransferDialogByLoginFlow && isLoggedIn
        // Example: flag true but isLoggedIn false gives a false state, and the flag itself is
        // reset here.
        if (!keepTransferDialogByLoginFlowState) {
            keepTransferDialogByLoginFlow = false
        }

        val shouldShowTransferDialog =
            shouldKeepTransferDialogOnRemote ||
                shouldShowTransferDialogOnLoginTransition ||
                shouldShowTransferDialogAfterLoginRemoteStatus ||
                keepTransferDialogByLoginFlowState
        // Stored for the next pass's keep decision.
        transferDialogShowing = shouldShowTransferDialog
        AppLogger.info(
            tag = TAG,
            message = "postMembershipUiState isLogin=$isLoggedIn, previousLoggedIn=$previousLoggedIn, visitorPremiumActive=$visitorPremiumActive, accountPremiumActive=$accountPremiumActive, " +
                "shouldKeepTransferDialog=$shouldKeepTransferDialogOnRemote, shouldShowTransferDialogOnLogin=$shouldShowTransferDialogOnLoginTransition, shouldShowTransferDialogFromPending=$shouldShowTransferDialogAfterLoginRemoteStatus, waitTransferDecisionAfterLoginVipStatus=$waitTransferDecisionAfterLoginVipStatus, keepTransferDialogByLoginFlow=$keepTransferDialogByLoginFlow, isTransferDialogShowing=$transferDialogShowing",
            false
        )

        // The card shows account VIP data when logged in and visitor VIP data otherwise.
        uiStateLiveData.value = buildUiState(
            isLogin = localIsLogin,
            localVisitorUid = localVisitorUidSource,
            localUserInfo = localUserInfo,
            remoteUserInfo = remoteUserInfo,
            isVip = if (localIsLogin) accountPremiumActive else visitorPremiumActive,
            vipExpireAtSeconds = if (localIsLogin) accountVipExpireAt else visitorVipExpireAt,
            showTransferDialog = transferDialogShowing
        )
    }

    /**
     * 拉取远端用户信息，并返回成功结果。
     */
    private suspend fun requestUserInfo(): BffUserInfoData? {
        val result = runCatching { TvServiceLocator.getUserInfoApi().fetchUserInfo() }
        result.exceptionOrNull()?.let { throwable ->
            AppLogger.warn(tag = TAG, message = "requestUserInfo error: ${throwable.message.orEmpty()}")
        }
        // There are three outcomes. An exception returns null. A non-success body is logged and
        // returns null. A success body returns its data, which may itself be null.
        val responseBody = result.getOrNull() ?: return null
        if (responseBody.isSuccess()) {
            return responseBody.data
        }
        AppLogger.warn(
            tag = TAG,
            message = "requestUserInfo failed, code=${responseBody.code}, msg=${responseBody.message.orEmpty()}"
        )
        return null
    }

    /**
     * 解析导转接口所需的 old_uid：优先使用缓存的访客 uid，为空时重新解析并缓存。
     */
    private suspend fun resolveTransferOldUid(): String {
        // This local shadows the field, which is why the assignment below uses this.
        val cachedVisitorUid = cachedVisitorUid.takeIf { it.isNotBlank() }
        if (cachedVisitorUid != null) {
            return cachedVisitorUid
        }
        // Blank results are not cached, so the next call tries again.
        val currentUid = resolveVisitorUid().orEmpty()
        if (currentUid.isNotBlank()) {
            this.cachedVisitorUid = currentUid
        }
        return currentUid
    }

    /**
     * 解析访客 uid：
     * 1. 优先读取本地访客 uid 缓存；
     * 2. 本地为空时主动拉取。
     */
    private suspend fun resolveVisitorUid(): String? {
        // A blank stored uid counts as absent. A failed fetch is logged and becomes null, and a
        // blank fetched uid also becomes null.
        return VisitorUidStore.visitorUid()
            ?.takeIf { it.isNotBlank() }
            ?: FeedbackCoordinator.fetchVisitorUid()
                .getOrElse { throwable ->
                    AppLogger.warn(
                        tag = TAG,
                        message = "resolveVisitorUid failed: ${throwable.message.orEmpty()}"
                    )
                    null
                }
                ?.takeIf { it.isNotBlank() }
    }

    /**
     * 刷新设置页会员卡片状态。
     */
    fun refreshMembershipState() {
        AppLogger.info(TAG, "refreshMembershipState()", false)
        // Each call starts a separate coroutine in viewModelScope, and each one writes the shared
        // fields.
        viewModelScope.launch {
            postMembershipUiState()
        }
    }

    /**
     * 主动检测会员态并恢复，返回恢复结果状态。
     */
    suspend fun restoreMembershipState(): RestoreMembershipResult {
        val remoteRefreshResult = runCatching {
            TvServiceLocator.refreshVipStateFromServer()
        }
        remoteRefreshResult.exceptionOrNull()?.let { throwable ->
            AppLogger.warn(
                tag = TAG,
                message = "restoreMembershipState error: ${throwable.message.orEmpty()}"
            )
        }
        // Only an explicit true counts as success; anything else returns FAILED without touching
        // the UI state.
        if (remoteRefreshResult.getOrNull() != true) {
            return RestoreMembershipResult.FAILED
        }
        postMembershipUiState()
        // The result comes from the locator's VIP state, not from the flags postMembershipUiState
        // just computed.
        return if (TvServiceLocator.isVip()) {
            RestoreMembershipResult.RESTORED
        } else {
            RestoreMembershipResult.NO_MEMBERSHIP
        }
    }

    /**
     * 远端用户信息已是账号态时，把必要字段回写到本地登录信息。
     */
    private fun syncLoginStateFromRemoteUserInfo(
        loginApi: LoginApi?,
        localUserInfo: UserInfo?,
        remoteUserInfo: BffUserInfoData?
    ): UserInfo? {
        // Only account-type remote data (userType 1) with a non-blank uid and an available
        // loginApi is synced; otherwise the caller keeps its logged-out state.
        if (remoteUserInfo == null || remoteUserInfo.userType != 1) {
            return null
        }
        if (loginApi == null) {
            return null
        }
        val remoteUserId = remoteUserInfo.uid?.takeIf { it.isNotBlank() } ?: return null
        // An existing local object is changed in place rather than replaced.
        val targetUserInfo = localUserInfo ?: UserInfo()
        val newUserInfo = targetUserInfo.apply {
            userId = remoteUserId
            // Username order: non-blank remote value, then the existing value, then the uid.
            // Nickname and avatar keep their existing values when the remote ones are blank.
            username = remoteUserInfo.username?.takeIf { it.isNotBlank() } ?: username ?: remoteUserId
            nickname = remoteUserInfo.nickname?.takeIf { it.isNotBlank() } ?: nickname
            avatar = remoteUserInfo.avatar?.takeIf { it.isNotBlank() } ?: avatar
            userType = 1
        }
        // Saved before returning, so later isLoggedIn and getUserInfo calls can see the account.
        loginApi.saveUserInfo(newUserInfo)
        AppLogger.info(
            tag = TAG,
            message = "syncLoginStateFromRemoteUserInfo success, uid=$remoteUserId",
            false
        )
        return newUserInfo
    }

    /**
     * 登录入口前记录导转校验标记。
     */
    fun markTransferCheckBeforeLogin() {
        // Already logged in means there is no visitor-to-account transition to watch, so both
        // flags are cleared.
        if (isLoggedIn) {
            pendingTransferCheck = false
            waitTransferDecisionAfterLoginVipStatus = false
            return
        }
        waitTransferDecisionAfterLoginVipStatus = false
        // The visitor counts as VIP if the field, the last posted card or the locator says so; any
        // one of them sets the pending check.
        val localVisitorHasVip = visitorPremiumActive || uiStateLiveData.value?.isVip == true
        pendingTransferCheck = localVisitorHasVip || TvServiceLocator.isVip()
        AppLogger.info(
            TAG,
            "markTransferCheckBeforeLogin pending=${pendingTransferCheck}, visitorPremiumActive=$visitorPremiumActive, localStateVip=${uiStateLiveData.value?.isVip}",
            false
        )
    }

    /**
     * 构建设置页会员卡片 UI 状态。
     */
    private fun buildUiState(
        isLogin: Boolean,
        localVisitorUid: String?,
        localUserInfo: UserInfo?,
        remoteUserInfo: BffUserInfoData?,
        isVip: Boolean,
        vipExpireAtSeconds: Long?,
        showTransferDialog: Boolean
    ): MembershipCardUiState {
        // The remote uid is used as a visitor id only when the remote user type is 0.
        val remoteVisitorUid = remoteUserInfo
            ?.uid
            ?.takeIf { it.isNotBlank() }
            ?.takeIf { remoteUserInfo.userType == 0 }
        // The local userId is used only when the local user type is 0.
        val localAccountUid = localUserInfo
            ?.userId
            ?.takeIf { it.isNotBlank() }
            ?.takeIf { localUserInfo.userType == 0 }
        val remoteUid = remoteUserInfo?.uid?.takeIf { it.isNotBlank() }
        val localUserId = localUserInfo?.userId?.takeIf { it.isNotBlank() }
        val remoteUsername = remoteUserInfo?.username?.takeIf { it.isNotBlank() }
        // Logged in: remote username, remote uid, local userId, local visitor uid, else empty.
        // Logged out: visitor uid first. Example: logged out, no visitor uid, remote type 0 with
        // uid "v1" gives "v1".
        val displayAccountId = if (isLogin) {
            remoteUsername
                ?: remoteUid
                ?: localUserId
                ?: localVisitorUid.orEmpty()
        } else {
            localVisitorUid
                ?: remoteVisitorUid
                ?: localAccountUid
                ?: ""
        }
        // The name falls back to the account id, so the card shows some label whenever any id
        // exists.
        val displayName = if (isLogin) {
            remoteUserInfo?.nickname?.takeIf { it.isNotBlank() }
                ?: localUserInfo?.nickname?.takeIf { it.isNotBlank() }
                ?: localUserInfo?.username?.takeIf { it.isNotBlank() }
                ?: displayAccountId
        } else {
            displayAccountId
        }
        // Avatars are shown only when logged in.
        val avatarUrl = if (isLogin) {
            remoteUserInfo?.avatar?.takeIf { it.isNotBlank() }
                ?: localUserInfo?.avatar?.takeIf { it.isNotBlank() }
                ?: ""
        } else {
            ""
        }

        return MembershipCardUiState(
            isLogin = isLogin,
            isVip = isVip,
            displayName = displayName,
            accountId = displayAccountId,
            avatarUrl = avatarUrl,
            vipExpireAtSeconds = vipExpireAtSeconds,
            showTransferDialog = showTransferDialog
        )
    }

    /**
     * 弹窗确认“添加到当前账号”后执行导转。
     */
    fun confirmTransferToCurrentAccount(addToAccount: Boolean) {
        AppLogger.info(
            TAG,
            "confirmTransferToCurrentAccount addToAccount=$addToAccount, visitorPremiumActive=$visitorPremiumActive, accountPremiumActive=$accountPremiumActive, cachedVisitorUid=$cachedVisitorUid",
            false
        )
        // Declining closes the dialog and clears the transfer flags without a network call.
        if (!addToAccount) {
            publishState()
            return
        }
        viewModelScope.launch {
            val oldUid = resolveTransferOldUid()
            // With no uid the coroutine returns without publishing, so the UI state stays as it
            // was.
            if (oldUid.isBlank()) {
                AppLogger.warn(TAG, "migrateVipAssets skipped: oldUid is empty")
                return@launch
            }
            val migrateResult = runCatching { TvServiceLocator.getVipMigrationApi().migrateVipAssets(oldUid) }
            migrateResult.exceptionOrNull()?.let { throwable ->
                AppLogger.warn(TAG, "migrateVipAssets error: ${throwable.message.orEmpty()}")
            }
            val migrateBody = migrateResult.getOrNull()
            if (migrateBody == null || !migrateBody.isSuccess()) {
                AppLogger.warn(
                    tag = TAG,
                    message = "migrateVipAssets failed: code=${migrateBody?.code}, msg=${migrateBody?.message.orEmpty()}, oldUid=$oldUid"
                )
                return@launch
            }
            val migrateData = migrateBody.data
            // A missing or non-numeric value becomes 0. For example, "0" with executed false
            // changes nothing locally, but the dialog is still closed and the state refreshed
            // below.
            val transferSeconds = migrateData?.transferSeconds?.toLongOrNull() ?: 0L
            val newExpiryAfterSeconds = migrateData?.newExpiryAfter?.toLongOrNull()
            AppLogger.info(
                tag = TAG,
                message = "migrateVipAssets success: oldUid=$oldUid, transferSeconds=$transferSeconds, executed=${migrateData?.executed}, autoReceivedRewardCount=${migrateData?.autoReceivedRewardCount}, newExpiryAfter=$newExpiryAfterSeconds",
                false
            )
            // Either a positive transfer amount or the executed flag counts as a completed
            // transfer.
            if (transferSeconds > 0L || migrateData?.executed == true) {
                // 导转成功后，标记账号会员权益为已开通。
                accountPremiumActive = true
                // Keeps the previous expiry when the server sent none.
                accountVipExpireAt = newExpiryAfterSeconds ?: accountVipExpireAt
                // 导转成功后清理访客会员状态。
                visitorPremiumActive = false
                visitorVipExpireAt = null
                // 同步本地会员状态为“已开通”。
                TvServiceLocator.setVipState(true)
            }
            // Closes the dialog at once, then refreshes from the server (its result is ignored)
            // and recomputes the full card.
            publishState()
            // 拉取服务端会员权益后刷新 UI 状态。
            TvServiceLocator.refreshVipStateFromServer()
            postMembershipUiState()
        }
    }

    /**
     * 重置导转弹窗标志，并发布最新会员 UI 状态到 LiveData。
     */
    private fun publishState() {
        // Clearing all four flags means the next postMembershipUiState starts with no trigger
        // carried over from this flow.
        keepTransferDialogByLoginFlow = false
        waitTransferDecisionAfterLoginVipStatus = false
        pendingTransferCheck = false
        transferDialogShowing = false
        // The copy keeps the name, id and avatar from the last snapshot and changes only the VIP
        // fields and the dialog flag.
        val previousState = uiStateLiveData.value ?: return
        uiStateLiveData.value = previousState.copy(
            isVip = if (isLoggedIn) accountPremiumActive else visitorPremiumActive,
            vipExpireAtSeconds = if (isLoggedIn) accountVipExpireAt else visitorVipExpireAt,
            showTransferDialog = false
        )
    }
}
