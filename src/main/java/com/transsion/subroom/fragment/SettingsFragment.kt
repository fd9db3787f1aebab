package com.transsion.subroom.fragment

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.SizeUtils
import com.therouter.TheRouter
import com.transsion.baselib.locale.CountryIsoFallbackHelper
import com.transsion.baselib.locale.LocaleManager
import com.transsion.baselib.report.launch.LaunchPrefs
import com.transsion.baseui.R as BaseUiR
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.baseui.util.TaskQueue
import app.toast.ToastUtils
import com.transsion.subroom.R
import com.transsion.subroom.activity.SettingsActivity
import com.transsion.subroom.config.SettingsReporter
import com.transsion.subroom.config.SubroomConfig
import com.transsion.subroom.viewmodel.SettingsMembershipViewModel
import app.toast.ToastUtils as ToastUtil
import com.transsion.tvui.dialog.TvQrLoginDialogFragment
import com.transsion.tvui.dialog.TvQrLoginLauncher
import com.transsion.update.UpdateApkManager
import com.transsion.update.UpdateListener
import com.transsion.version.update.RemoteVersionInfo
import com.galviza.loginapi.bean.UserInfo
import logging.AppLogger
import image.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.pagelog.LogViewConfig
import nm.LoginService
import nm.LoginStateListener
import tordador.binding.SettingsBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implements View.OnClickListener itself, so all seven card and row views share the single onClick
 * dispatcher, which switches on the clicked view's id.
 */
class SettingsFragment : BaseFragment<SettingsBinding>(), View.OnClickListener {

    /**
     * 弹窗动作类型，用于区分确认后逻辑的分支。
     */
    enum class DialogActionType {
        /**
         * UPDATE is also the initial value of dialogActionType, so the shared btnUpdate handler
         * takes the download branch until another dialog type is set.
         */
        UPDATE,
        LOGOUT,
        /**
         * With TRANSFER set, btnUpdate does nothing; the transfer overlay has its own Add and Skip
         * buttons wired in bindClickListeners.
         */
        TRANSFER
    }

    /**
     * Filled by the update check in initData; checkForUpdate treats null the same as a result with
     * hasUpdate false.
     */
    private var remoteVersionInfo: RemoteVersionInfo? = null
    /**
     * Chooses what btnUpdate does and lets the transfer logic tell whether the visible overlay is
     * its own; hideDialog does not reset it, so it keeps the last shown type and is read together
     * with isDialogVisible.
     */
    private var dialogActionType: DialogActionType = DialogActionType.UPDATE
    /**
     * View id that gets focus when the current dialog closes; hideDialog resets it to NO_ID, and
     * with NO_ID dismissDialogAndRestoreFocus falls back to the login action button.
     */
    private var dialogReturnFocusId = View.NO_ID
    /**
     * True while any inline overlay is shown; back handling, focus restoration and
     * requestFocusIfIdle all check it so they do not pull focus away from dialog buttons.
     */
    private var isDialogVisible = false
    /**
     * Row id that should regain focus after returning from a sub page; NO_ID means nothing is
     * pending, and the region row id also changes what getInitialFocusView returns.
     */
    private var pendingFocusViewId = View.NO_ID
    /**
     * Last state delivered by the LiveData, read by the click and QR-login handlers; it stays null
     * until the first emission.
     */
    private var membershipState: SettingsMembershipViewModel.MembershipCardUiState? = null
    /**
     * Holds the queued activity.finish from back handling; onDestroyView calls clear on it.
     */
    private val taskQueue = TaskQueue()
    /**
     * Created lazily and scoped to this fragment rather than to the activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[SettingsMembershipViewModel::class.java]
    }

    /**
     * 登录状态变化时刷新会员状态。
     */
    private val loginListener = object : LoginStateListener {
        // Every callback only refreshes; the new state reaches the screen through the LiveData
        // observer registered in observeMembershipState.
        override fun onLogout() {
            AppLogger.log("SettingsFragment", "loginListener.onLogout", false)
            refreshMembershipState()
        }

        override fun onLogin(user: UserInfo) {
            // orEmpty keeps the log line free of a literal null when the user id is missing.
            AppLogger.log("SettingsFragment", "loginListener.onLogin userId=${user.userId.orEmpty()}", false)
            refreshMembershipState()
        }

        override fun onUpdateUserInfo(user: UserInfo) {
            AppLogger.log("SettingsFragment", "loginListener.onUpdateUserInfo userId=${user.userId.orEmpty()}", false)
            refreshMembershipState()
        }
    }

    companion object {
        fun newInstance() = SettingsFragment()
    }

    override fun createBinding(inflater: LayoutInflater) = SettingsBinding.inflate(inflater)

    /**
     * No work on first visibility; loading happens in initData and bindViews.
     */
    override fun onFirstVisible() {}

    override fun createReportPage(): LogViewConfig {
        return LogViewConfig("settings")
    }

    /**
     * Always returns true, so the host never runs its default back behaviour. Order matters: an
     * open QR login dialog is closed first, then an inline dialog, and only when neither is
     * showing is finishing the activity queued. When the activity is missing, finishing or
     * destroyed, back is consumed with nothing done.
     */
    fun onBackPressInFragment(): Boolean {
        val activity = getAttachedActivity() ?: return true
        if (dismissQrLoginDialog()) {
            return true
        }
        if (isDialogVisible) {
            dismissDialogAndRestoreFocus()
            return true
        }
        taskQueue.post {
            activity.finish()
        }
        return true
    }

    /**
     * The language row is the default entry focus; the region row wins only while it is the
     * pending target, as after focusRegionItem.
     */
    override fun getInitialFocusView(): View? {
        val binding = getBinding() ?: return null
        return if (pendingFocusViewId == R.id.settingRegionItem) {
            binding.settingRegionItem
        } else {
            binding.settingLanguageItem
        }
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)
        // Asks for the remote version on each initData call and keeps the result for
        // checkForUpdate.
        UpdateApkManager.checkUpdate(object : UpdateListener {
            override fun onSuccess(data: RemoteVersionInfo?) {
                // The callback thread is not assumed to be main, so UI work hops onto the UI
                // thread and is skipped when the activity is finishing or detached.
                getAttachedActivity()?.runOnUiThread {
                    remoteVersionInfo = data
                    if (remoteVersionInfo?.hasUpdate == true) {
                        val binding = getBinding() ?: return@runOnUiThread
                        // While a download is already running, the version label shows the
                        // updating text instead of the new-version text.
                        binding.versionNameTv.text = if (UpdateApkManager.isDownloading()) {
                            getString(R.string.tv_updating)
                        } else {
                            getString(R.string.tv_new_version)
                        }
                    } else {
                        // With no update available, any previously downloaded package is no longer
                        // needed, so its cache is cleared.
                        clearDownloadCache()
                    }
                }
            }

            override fun onFail() {
                // A failed check also clears the cached package; no state or label changes here.
                clearDownloadCache()
            }
        })
    }

    override fun bindViews(view: View, savedInstanceState: Bundle?) {
        val binding = getBinding() ?: return

        // Fixed label shown until a successful check with hasUpdate replaces it with an update
        // status text.
        binding.versionNameTv.text = "V1.1.6.0723.03"

        // Both calls take the same seven views: the two member actions and the five rows.
        setClickListeners(
            binding.settingMemberLoginAction,
            binding.settingMemberRestoreAction,
            binding.settingLanguageItem,
            binding.settingRegionItem,
            binding.settingFeedbackItem,
            binding.settingPrivacyItem,
            binding.settingVersionUpdateItem
        )
        setFocusListeners(
            binding.settingMemberLoginAction,
            binding.settingMemberRestoreAction,
            binding.settingLanguageItem,
            binding.settingRegionItem,
            binding.settingFeedbackItem,
            binding.settingPrivacyItem,
            binding.settingVersionUpdateItem
        )
        // Focus links depend on laid-out x positions, so this posts its work until after layout.
        scheduleFocusLinking()

        renderLanguage()
        renderRegion()
        // Registered on the parent fragment manager with viewLifecycleOwner, so results are
        // delivered only while this view exists.
        registerRegionResultListener()
        bindClickListeners()
        registerQrLoginResult()
        // Observing before the refresh below means the state produced by that refresh is rendered.
        observeMembershipState()
        // Runs last and touches only dialog buttons, so the selection listeners set by
        // setFocusListeners on the rows are not replaced.
        bindFocusAnimations()

        // 首次进入时主动拉取最新的登录与会员状态。
        refreshMembershipState()

    }

    /**
     * 订阅会员状态，更新会员区与转会员确认弹窗。
     */
    private fun observeMembershipState() {
        // Tied to viewLifecycleOwner so updates stop at onDestroyView; each state repaints the
        // card first and then shows or hides the transfer dialog.
        viewModel.getUiStateLiveData().observe(viewLifecycleOwner) { state ->
            membershipState = state
            renderMembershipState(state)
            renderTransferDialog(state.showTransferDialog)
        }
    }

    /**
     * 处理成员区左侧点击：
     * 1) 已登录时弹出退出确认弹窗
     * 2) 未登录时直接唤起扫码登录弹窗
     */
    private fun onMembershipLoginClick() {
        val state = membershipState
        // A null state before the first emission is treated as logged out, so the click starts
        // login.
        if (state?.isLogin == true) {
            showLogoutDialog()
            return
        }
        AppLogger.log(
            "SettingsFragment",
            "onMembershipLoginActionClick start login, stateVip=${state?.isVip}, stateAccountId=${state?.accountId.orEmpty()}",
            false
        )
        // 先请求扫码会话，再展示扫码登录弹窗。
        viewModel.markTransferCheckBeforeLogin()
        TvQrLoginLauncher.showIfAbsent(this)
    }

    /**
     * 处理成员区中部点击：立即触发会员恢复流程。
     */
    private fun onMembershipRestoreClick() {
        // Runs in the view lifecycle scope so the coroutine is cancelled with the view; the
        // activity check after the suspend call skips the toast if the screen is closing.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = viewModel.restoreMembershipState()
            if (getAttachedActivity() == null) {
                return@launch
            }
            // Each of the three results maps to one toast of matching kind: success, info or
            // error.
            when (result) {
                SettingsMembershipViewModel.RestoreMembershipResult.RESTORED -> {
                    ToastUtils.showSuccess(R.string.tv_settings_member_restore_success)
                }
                SettingsMembershipViewModel.RestoreMembershipResult.NO_MEMBERSHIP -> {
                    ToastUtils.showInfo(R.string.tv_settings_member_restore_no_membership)
                }
                SettingsMembershipViewModel.RestoreMembershipResult.FAILED -> {
                    ToastUtils.showError(R.string.tv_settings_member_restore_failed)
                }
            }
        }
    }

    /**
     * 更新会员描述文字的布局约束：
     * 1) 已登录时约束到头像，仅显示一行
     * 2) 未登录时取消该约束，允许显示两行
     */
    private fun updateMemberNameLayout(binding: SettingsBinding, isLoggedIn: Boolean) {
        // Only ConstraintLayout params carry bottomToBottom; with any other parent the constraint
        // is not touched, and maxLines below is not set either.
        val params = binding.settingMemberId.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val targetConstraintId = if (isLoggedIn) binding.settingMemberAvatar.id else ConstraintLayout.LayoutParams.UNSET
        // Reassigning layoutParams triggers a new layout pass, so it happens only when the
        // constraint actually changes.
        if (params.bottomToBottom != targetConstraintId) {
            params.bottomToBottom = targetConstraintId
            binding.settingMemberId.layoutParams = params
        }
        binding.settingMemberId.maxLines = if (isLoggedIn) 1 else 2
    }

    /**
     * 更新会员标签的起始边距。
     */
    private fun updateMemberTagMargin(binding: SettingsBinding, marginDp: Int) {
        // Compares in pixels after the dp conversion and returns early when equal, avoiding a
        // layout pass on every render.
        val params = binding.settingMemberTag.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val marginStart = SizeUtils.dp2px(marginDp.toFloat())
        if (params.marginStart == marginStart) {
            return
        }
        params.marginStart = marginStart
        binding.settingMemberTag.layoutParams = params
    }

    /**
     * 按会员类型更新会员标签的内边距、最小宽度与渐变背景。
     */
    private fun updateMemberTagStyle(binding: SettingsBinding, isVip: Boolean) {
        val context = binding.root.context
        // Premium tag gets 8dp horizontal padding and no minimum width; the free tag gets 12dp
        // padding and an 84dp minimum width.
        val horizontalPadding = SizeUtils.dp2px(if (isVip) 8f else 12f)
        val tagView = binding.settingMemberTag
        tagView.setPaddingRelative(horizontalPadding, tagView.paddingTop, horizontalPadding, binding.settingMemberTag.paddingBottom)
        binding.settingMemberTag.minimumWidth = if (isVip) 0 else SizeUtils.dp2px(84f)
        val startColor = ContextCompat.getColor(
            context,
            if (isVip) R.color.tv_settings_member_tag_bg_premium_start else R.color.tv_settings_member_tag_bg_free_start
        )
        val endColor = ContextCompat.getColor(context, R.color.tv_settings_member_tag_bg_end)
        // A new drawable is built on every render, running left to right from the tier's start
        // colour to a shared end colour with 12dp corners.
        val background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor))
        background.cornerRadius = SizeUtils.dp2px(12f).toFloat()
        binding.settingMemberTag.background = background
    }

    /**
     * 将会员到期时间（秒）格式化为展示文本，无效时返回空串。
     */
    private fun formatVipExpireTime(seconds: Long?): String {
        // Null and non-positive values both mean no expiry and give an empty string, which hides
        // the expiry line in renderMembershipState.
        if (seconds == null) {
            return ""
        }
        if (seconds <= 0L) {
            return ""
        }
        return runCatching {
            // Input is in seconds and multiplied by 1000 for Date, so 86400 becomes 86400000
            // milliseconds. Locale.US is fixed, so month abbreviations are English whatever the
            // app language; a formatting exception yields an empty string.
            SimpleDateFormat("MMM dd, yyyy", Locale.US).format(Date(seconds * 1000L))
        }.getOrDefault("")
    }

    /**
     * 渲染会员头像：未登录时隐藏，已登录时先显示默认头像再加载远程头像。
     */
    private fun renderMemberAvatar(binding: SettingsBinding, state: SettingsMembershipViewModel.MembershipCardUiState) {
        // Visitors get no avatar at all; the view is GONE so it takes no space.
        if (!state.isLogin) {
            binding.settingMemberAvatar.visibility = View.GONE
            return
        }
        binding.settingMemberAvatar.visibility = View.VISIBLE
        // The default image is set first so an image from a previous account is not shown while
        // loading, and it remains when the URL is blank.
        binding.settingMemberAvatar.setImageResource(R.drawable.ic_settings_member_avatar_default)
        val avatarUrl = state.avatarUrl.trim()
        if (avatarUrl.isBlank()) {
            return
        }
        // The trimmed URL is used both as the source and as the cache key, with the default
        // drawable as placeholder.
        ImageLoader.with(binding.settingMemberAvatar.context)
            .load(avatarUrl)
            .cacheKey(avatarUrl)
            .placeholder(R.drawable.ic_settings_member_avatar_default)
            .into(binding.settingMemberAvatar)
    }

    /**
     * 渲染会员区的账号、标签、描述、登录按钮与到期时间。
     */
    private fun renderMembershipState(state: SettingsMembershipViewModel.MembershipCardUiState) {
        val binding = getBinding() ?: return
        val context = binding.root.context
        // A blank account id is replaced by a placeholder string before it goes into both the name
        // line and the id line.
        var accountId = state.accountId
        if (accountId.isBlank()) {
            accountId = getString(R.string.tv_settings_member_id_placeholder)
        }
        // Logged in: the display name, or the account id when the name is blank; visitor: the
        // account id inside the visitor format string.
        binding.settingMemberName.text = if (state.isLogin) {
            state.displayName.ifBlank { accountId }
        } else {
            getString(R.string.tv_settings_member_visitor_id_format, accountId)
        }
        binding.settingMemberName.setTextColor(
            ContextCompat.getColor(context, if (state.isLogin) BaseUiR.color.white_100 else BaseUiR.color.white_80)
        )
        binding.settingMemberTagText.text = if (state.isVip) {
            getString(R.string.tv_settings_member_tag_premium)
        } else {
            getString(R.string.tv_settings_member_tag_free)
        }
        binding.settingMemberTagText.setTextColor(
            ContextCompat.getColor(
                context,
                if (state.isVip) R.color.tv_settings_member_tag_premium_text else BaseUiR.color.white_100
            )
        )
        binding.settingMemberTagIcon.visibility = if (state.isVip) View.VISIBLE else View.GONE
        updateMemberTagMargin(binding, 8)
        updateMemberTagStyle(binding, state.isVip)
        // Branch order matters: login is checked before VIP, so a logged-in VIP sees the user id
        // line while a visitor sees a tier description.
        binding.settingMemberId.text = when {
            state.isLogin -> getString(R.string.tv_settings_member_user_id_format, accountId)
            state.isVip -> getString(R.string.tv_settings_member_desc_visitor_premium)
            else -> getString(R.string.tv_settings_member_desc_visitor_free)
        }
        binding.settingMemberId.setTextColor(
            ContextCompat.getColor(context, if (state.isLogin) BaseUiR.color.white_80 else BaseUiR.color.white_100)
        )
        updateMemberNameLayout(binding, state.isLogin)
        binding.settingMemberLoginAction.text = if (state.isLogin) {
            getString(R.string.tv_settings_member_action_logout)
        } else {
            getString(R.string.tv_settings_member_action_login)
        }
        // The expiry line appears only for a VIP whose timestamp formats to non-blank text; in
        // every other case it is GONE.
        if (state.isVip) {
            val expireText = formatVipExpireTime(state.vipExpireAtSeconds)
            if (expireText.isNotBlank()) {
                binding.settingMemberVipExpire.text = getString(R.string.tv_settings_member_vip_valid_until, expireText)
                binding.settingMemberVipExpire.visibility = View.VISIBLE
            } else {
                binding.settingMemberVipExpire.visibility = View.GONE
            }
        } else {
            binding.settingMemberVipExpire.visibility = View.GONE
        }
        renderMemberAvatar(binding, state)
        // Text and visibility changes can move the buttons, so the left and right focus links are
        // recomputed after every render.
        scheduleFocusLinking()
    }

    /**
     * 重新拉取当前登录与会员状态。
     */
    private fun refreshMembershipState() {
        viewModel.refreshMembershipState()
    }

    /**
     * 注册扫码登录结果监听，成功后刷新会员状态并恢复默认焦点。
     */
    private fun registerQrLoginResult() {
        // The callback refreshes state, then posts its focus handling so it runs after layout,
        // rechecking binding and activity first.
        TvQrLoginLauncher.listenForResult(this, viewLifecycleOwner) {
            AppLogger.log("SettingsFragment", "registerQrLoginResult success, refresh membership state", false)
            // 登录成功后立即刷新会员态，并让转会员确认弹窗获取焦点。
            refreshMembershipState()
            val binding = getBinding() ?: return@listenForResult
            binding.root.post {
                val currentBinding = getBinding() ?: return@post
                if (getAttachedActivity() == null) return@post
                requestTransferFocus()
                // When neither the last known state asks for a transfer dialog nor its container
                // is visible, focus goes to the login action; otherwise requestTransferFocus above
                // has already aimed at the transfer buttons.
                val shouldShowTransferDialog = membershipState?.showTransferDialog == true
                if (!shouldShowTransferDialog && currentBinding.transferDialogContainer.visibility != View.VISIBLE) {
                    currentBinding.settingMemberLoginAction.requestFocus()
                }
            }
        }
    }

    /**
     * 关闭已显示的扫码登录弹窗，返回是否已处理。
     */
    private fun dismissQrLoginDialog(): Boolean {
        // Found by tag in the child fragment manager; a missing dialog, or one of another type,
        // returns false so back handling continues.
        val dialog = childFragmentManager.findFragmentByTag("TvQrLoginDialogFragment") as? TvQrLoginDialogFragment
            ?: return false
        dialog.dismissDialog()
        return true
    }

    /**
     * 没有焦点或焦点停在会员操作按钮上时，将焦点移到语言项。
     */
    private fun restoreInitialFocus() {
        val binding = getBinding() ?: return
        if (getAttachedActivity() == null || isDialogVisible) {
            return
        }
        val focusedId = binding.root.findFocus()?.id ?: View.NO_ID
        // Focus moves to the language row only from nowhere or from either member action, and only
        // if that row is focusable; focus already on another row stays put.
        if ((focusedId == View.NO_ID || focusedId == binding.settingMemberLoginAction.id || focusedId == binding.settingMemberRestoreAction.id) && binding.settingLanguageItem.isFocusable) {
            binding.settingLanguageItem.requestFocus()
        }
    }

    /**
     * 恢复待恢复的菜单项焦点。
     */
    private fun restorePendingFocus() {
        // The same checks are repeated inside the posted block because a dialog may open or the
        // view may be destroyed before it runs.
        val pendingViewId = pendingFocusViewId
        if (pendingViewId == View.NO_ID || isDialogVisible) {
            return
        }
        val binding = getBinding() ?: return
        binding.root.post(Runnable {
            val currentBinding = getBinding() ?: return@Runnable
            if (getAttachedActivity() == null || isDialogVisible) {
                return@Runnable
            }
            val targetView = currentBinding.root.findViewById<View>(pendingViewId)
            // An id that no longer resolves to a focusable view is dropped rather than retried
            // later.
            if (targetView == null || !targetView.isFocusable) {
                clearPendingFocus()
                return@Runnable
            }
            targetView.requestFocus()
            clearPendingFocus()
        })
    }

    /**
     * 清理待恢复焦点状态。
     */
    private fun clearPendingFocus() {
        pendingFocusViewId = View.NO_ID
    }

    /**
     * 记录待恢复焦点的菜单项，并请求初始焦点。
     */
    private fun setPendingFocus(targetViewId: Int) {
        pendingFocusViewId = targetViewId
        // Besides recording the id, it posts a focus request on getInitialFocusView, which is the
        // region row for the region id and the language row for any other id.
        getInitialFocusView()?.let { target -> target.post { target.requestFocus() } }
    }

    /**
     * 将焦点移到语言项。
     */
    fun focusLanguageItem() {
        setPendingFocus(R.id.settingLanguageItem)
        // requestFocusIfIdle clears the pending id only when focus succeeds; otherwise it stays
        // for restorePendingFocus in onResume.
        requestFocusIfIdle(getBinding()?.settingLanguageItem)
    }

    /**
     * 将焦点移到地区项。
     */
    fun focusRegionItem() {
        setPendingFocus(R.id.settingRegionItem)
        requestFocusIfIdle(getBinding()?.settingRegionItem)
    }

    /**
     * 首次打开时聚焦地区项并打开地区切换页。
     */
    fun openRegionPageFromFirstOpen() {
        val binding = getBinding() ?: return
        // Focus is set first and the page is opened on the next message, so the region row holds
        // focus when the user comes back.
        binding.settingRegionItem.requestFocus()
        binding.settingRegionItem.post {
            // The "firstopen" value is logged and passed to the activity in place of the default
            // "settings".
            openRegionSwitchPage("firstopen")
        }
    }

    /**
     * 绑定所有可聚焦项的点击事件。
     */
    private fun setClickListeners(vararg views: View) {
        views.forEach { it.setOnClickListener(this) }
    }

    /**
     * 绑定所有可聚焦项的选中态。
     */
    private fun setFocusListeners(vararg views: View) {
        views.forEach { view ->
            view.isSelected = false
            view.setOnFocusChangeListener { focusedView, hasFocus ->
                focusedView.isSelected = hasFocus
            }
        }
    }

    /**
     * 按两个会员操作按钮的位置设置左右焦点链。
     */
    private fun scheduleFocusLinking() {
        val binding = getBinding() ?: return

        binding.root.post {
            if (getAttachedActivity() == null) return@post
            val memberLoginAction = binding.settingMemberLoginAction
            val memberRestoreAction = binding.settingMemberRestoreAction

            // Worked case: login at x=100, restore at x=300, so login's left points to itself and
            // its right to restore, while restore's left points to login and its right to itself.
            // Self-links keep D-pad left and right inside the pair; if restore lies to the left,
            // the links mirror.
            if (memberLoginAction.x <= memberRestoreAction.x) {
                memberLoginAction.nextFocusLeftId = memberLoginAction.id
                memberLoginAction.nextFocusRightId = memberRestoreAction.id
                memberRestoreAction.nextFocusLeftId = memberLoginAction.id
                memberRestoreAction.nextFocusRightId = memberRestoreAction.id
            } else {
                memberLoginAction.nextFocusLeftId = memberRestoreAction.id
                memberLoginAction.nextFocusRightId = memberLoginAction.id
                memberRestoreAction.nextFocusLeftId = memberRestoreAction.id
                memberRestoreAction.nextFocusRightId = memberLoginAction.id
            }
        }
    }

    /**
     * 绑定弹窗按钮的点击行为。
     */
    private fun bindClickListeners() {
        val binding = getBinding() ?: return

        binding.btnUpdate.setOnClickListener {
            // The stored dialog type decides what the update dialog's confirm button does.
            when (dialogActionType) {
                DialogActionType.UPDATE -> startUpdateDownload()
                DialogActionType.LOGOUT -> logout()
                DialogActionType.TRANSFER -> Unit
            }
        }
        binding.btnExitExit.setOnClickListener { dismissDialogAndRestoreFocus() }
        binding.btnLogoutCancel.setOnClickListener { dismissDialogAndRestoreFocus() }
        binding.btnLogoutConfirm.setOnClickListener { logout() }
        // true confirms moving the membership to the current account and false skips; when a later
        // state has showTransferDialog false, renderTransferDialog closes the overlay.
        binding.btnTransferAdd.setOnClickListener { viewModel.confirmTransferToCurrentAccount(true) }
        binding.btnTransferSkip.setOnClickListener { viewModel.confirmTransferToCurrentAccount(false) }
    }

    override fun onClick(v: View?) {
        val binding = getBinding() ?: return
        // A null view gives a null id, which matches no branch.
        val id = v?.id
        when (id) {
            binding.settingMemberLoginAction.id -> {
                onMembershipLoginClick()
            }

            binding.settingMemberRestoreAction.id -> {
                onMembershipRestoreClick()
            }

            binding.settingLanguageItem.id -> {
                SettingsReporter.reportLanguageClick()
                openLanguagePage()
            }

            binding.settingRegionItem.id -> {
                SettingsReporter.reportRegionClick()
                openRegionSwitchPage()
            }

            binding.settingFeedbackItem.id -> {
                SettingsReporter.reportFeedbackClick()
                // Pending focus is cleared for the feedback, privacy and version rows so onResume
                // does not move focus to an earlier recorded language or region row.
                clearPendingFocus()
                openFeedbackPage()
            }

            binding.settingPrivacyItem.id -> {
                clearPendingFocus()
                openPrivacyPolicy()
            }

            binding.settingVersionUpdateItem.id -> {
                SettingsReporter.reportVersionClick()
                clearPendingFocus()
                checkForUpdate()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Language and region may have changed on a sub page, so both are re-rendered on every
        // resume, and membership is refreshed.
        renderLanguage()
        renderRegion()
        refreshMembershipState()
        // restoreFocusIfPending posts restoreInitialFocus before restorePendingFocus posts its
        // block, so a pending row target runs last and overrides the default language focus.
        restoreFocusIfPending()
        restorePendingFocus()
    }

    override fun onStart() {
        super.onStart()
        // Paired with removal in onStop, so login callbacks arrive only while the fragment is
        // started.
        getLoginService()?.addLoginListener(loginListener)
    }

    override fun onStop() {
        getLoginService()?.removeLoginListener(loginListener)
        super.onStop()
    }

    override fun onDestroyView() {
        taskQueue.clear()
        // The listener is removed here as well, together with clearing the queued back-press work.
        getLoginService()?.removeLoginListener(loginListener)
        super.onDestroyView()
    }

    /**
     * 未显示弹窗时，延迟恢复初始焦点。
     */
    private fun restoreFocusIfPending() {
        val binding = getBinding() ?: return
        // With a dialog showing, focus stays on its buttons and nothing is posted.
        if (isDialogVisible) {
            return
        }
        binding.root.post(Runnable {
            restoreInitialFocus()
        })
    }

    /**
     * 渲染当前语言展示项。
     */
    private fun renderLanguage() {
        val binding = getBinding() ?: return
        // A null or blank display name falls back to the automatic-language label.
        val languageTag = LocaleManager.getInstance().getLanguageDisplayName()?.takeUnless { it.isBlank() }
            ?: getString(R.string.tv_settings_language_auto)
        binding.settingLanguageValue.text = languageTag
    }

    /**
     * 渲染当前地区展示项。
     */
    private fun renderRegion() {
        val binding = getBinding() ?: return
        val regionIso = getSelectedRegionIso()
        // A blank ISO, from both the prefs and the locale fallback, shows the default label and
        // skips the country lookup.
        if (regionIso.isBlank()) {
            binding.settingRegionValue.text = getString(R.string.tv_settings_region_value_default)
            return
        }

        val appLocale = getAppLocale()
        // The ISO is matched ignoring case against the country list; a code not in the list is
        // shown as the code itself.
        val regionItem = RegionCountryDataSource.getCountries(requireContext())
            .firstOrNull { it.isoCode.equals(regionIso, ignoreCase = true) }

        val displayName = regionItem?.let {
            getCountryDisplayName(
                rawCountryName = it.rawName,
                isoCode = it.isoCode,
                displayLocale = appLocale
            )
        } ?: regionIso
        binding.settingRegionValue.text = displayName
    }

    /**
     * 监听地区选择页回传的结果，保存后刷新展示。
     */
    private fun registerRegionResultListener() {
        parentFragmentManager.setFragmentResultListener(
            "result_key_region_selected",
            viewLifecycleOwner
        ) { _, result ->
            val regionIso = result.getString("result_bundle_region_iso").orEmpty()
                .trim()
                .uppercase(Locale.ROOT)
            if (regionIso.isNotBlank()) {
                LaunchPrefs.getPrefs().putString("k_tv_selected_region_iso", regionIso)
            }
            renderRegion()
        }
    }

    /**
     * 将地区 ISO 转成当前界面语言下的国家名称；
     * 取不到有效的本地化名称时，回退到原始国家名称。
     */
    private fun getCountryDisplayName(
        rawCountryName: String,
        isoCode: String,
        displayLocale: Locale
    ): String {
        if (isoCode.isBlank()) {
            return rawCountryName
        }
        // A Locale with an empty language and only a country; getDisplayCountry returns the code
        // itself when it knows no name, which the equality check catches. For example "DE" with an
        // English display locale gives "Germany".
        val localizedName = Locale("", isoCode)
            .getDisplayCountry(displayLocale)
            .trim()
        return if (localizedName.isBlank() || localizedName.equals(isoCode, ignoreCase = true)) {
            rawCountryName
        } else {
            localizedName
        }
    }

    /**
     * 获取设置页内当前所选地区 ISO。
     */
    private fun getSelectedRegionIso(): String {
        // Stored value is trimmed and upper-cased; a missing or blank value falls through to the
        // locale-based default.
        val selected = LaunchPrefs.getPrefs().getString("k_tv_selected_region_iso", null)
            ?.trim()
            .orEmpty()
            .uppercase(Locale.ROOT)
        if (selected.isNotBlank()) {
            return selected
        }
        return getDefaultRegionIso()
    }

    /**
     * 获取设置页地区的默认兜底 ISO。
     */
    private fun getDefaultRegionIso(): String {
        val languageLocale = LocaleManager.getInstance().getLanguageLocale()
        // API 24 and later read the first entry of the configured locale list; older versions use
        // the deprecated single locale.
        val fallbackLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            resources.configuration.locale
        }
        // Country candidates come first from the app language locale, then from the resource
        // configuration, with the two languages as a second list; either locale may be null, which
        // puts null entries in the lists.
        return CountryIsoFallbackHelper.resolveCountryIso(
            listOf(
                languageLocale?.country,
                fallbackLocale?.country
            ),
            listOf(
                languageLocale?.language,
                fallbackLocale?.language
            )
        )
    }

    /**
     * 获取当前应用语言对应的 Locale，必要时回退到系统默认 Locale。
     */
    private fun getAppLocale(): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Takes the first configured locale and falls back to Locale.getDefault only when that
            // entry is null.
            resources.configuration.locales[0] ?: Locale.getDefault()
        } else {
            @Suppress("DEPRECATION")
            resources.configuration.locale ?: Locale.getDefault()
        }
    }

    /**
     * 打开语言设置页面。
     */
    private fun openLanguagePage() {
        // Pages are opened through SettingsActivity; in any other host activity the click does
        // nothing.
        val activity = activity as? SettingsActivity ?: return
        AppLogger.logInfo("SettingsFragment", "openLanguageSwitchPage()")
        activity.openLanguagePage()
    }

    /**
     * 打开地区切换设置页面。
     */
    private fun openRegionSwitchPage(pageFrom: String = "settings") {
        val activity = activity as? SettingsActivity ?: return
        // Passes the same resolved ISO that renderRegion uses, including the locale fallback when
        // nothing is stored.
        val selectedRegionIso = getSelectedRegionIso()
        AppLogger.logInfo("SettingsFragment", "openRegionSwitchPage() -> selectedIso=$selectedRegionIso, pageFrom=$pageFrom")
        activity.openRegionPage(selectedRegionIso, pageFrom)
    }

    /**
     * 打开意见反馈设置页面。
     */
    private fun openFeedbackPage() {
        val activity = activity as? SettingsActivity ?: return
        AppLogger.logInfo("SettingsFragment", "openFeedbackPage()")
        activity.openFeedbackPage()
    }

    /**
     * 打开隐私政策页面。
     */
    private fun openPrivacyPolicy() {
        val activity = getAttachedActivity() ?: return
        AppLogger.log("SettingsFragment", "openPrivacyPolicy()", false)
        // Navigates by route path, passing the privacy title and a URL built by SubroomConfig from
        // a relative page path.
        TheRouter.build("/main/webview")
            .withString("webTitle", getString(R.string.tv_settings_item_privacy))
            .withString("webUrl", SubroomConfig.h5Url("spa/html/privacy-policy.html"))
            .navigation(activity)
    }

    /**
     * 检查当前终端的版本更新。
     */
    private fun checkForUpdate() {
        val updateInfo = remoteVersionInfo
        // A missing check result or one without an update shows a tip toast and opens no dialog.
        if (updateInfo == null || !updateInfo.hasUpdate) {
            getAttachedActivity()?.let { context ->
                ToastUtil.show(context, R.string.tv_new_version_tip)
            }
            return
        }

        // A running download shows a toast instead of a second confirmation.
        if (UpdateApkManager.isDownloading()) {
            getAttachedActivity()?.let { context ->
                ToastUtil.show(context, R.string.tv_downloading)
            }
            return
        }

        // 有新版本但未下载：先弹出更新确认弹窗。
        showUpdateDialog()
    }

    /**
     * 设置页内联弹窗：更新提示 + 取消/确认。
     */
    private fun showUpdateDialog() {
        showConfirmDialog(
            actionType = DialogActionType.UPDATE,
            title = getString(R.string.tv_new_detect),
            confirmText = getString(R.string.tv_update),
            cancelText = getString(R.string.tv_settings_dialog_cancel),
            returnFocusId = R.id.settingVersionUpdateItem,
            confirmHasDefaultFocus = true
        )
    }

    /**
     * 点击确认后开始下载 APK，并提示正在下载。
     */
    private fun startUpdateDownload() {
        // The dialog is closed before the activity check, so it disappears even when the download
        // cannot start.
        val binding = getBinding() ?: return
        dismissDialogAndRestoreFocus()
        val context = getAttachedActivity() ?: return
        binding.versionNameTv.text = getString(R.string.tv_updating)
        ToastUtil.show(context, R.string.tv_downloading)
        // When the remote info has no version code, the current time in milliseconds is passed
        // instead, so the third argument is never empty; a missing URL becomes an empty string.
        UpdateApkManager.startDownload(
            context,
            remoteVersionInfo?.installPkgUrl.orEmpty(),
            remoteVersionInfo?.installPkgVersionCode?.toString() ?: System.currentTimeMillis().toString()
        )
    }

    /**
     * 在 IO 线程清理已下载的安装包缓存。
     */
    private fun clearDownloadCache() {
        val activity = getAttachedActivity()
        if (activity != null) {
            // Uses the fragment's lifecycleScope rather than the view's, so the cleanup is not
            // cancelled at onDestroyView; it runs on the IO dispatcher.
            lifecycleScope.launch(Dispatchers.IO) {
                UpdateApkManager.clearApkCache(activity)
            }
        }
    }

    /**
     * 显示退出登录确认弹窗。
     */
    private fun showLogoutDialog() {
        val binding = getBinding() ?: return
        dialogActionType = DialogActionType.LOGOUT
        // Closing returns focus to the login action that opened this dialog.
        dialogReturnFocusId = R.id.settingMemberLoginAction
        isDialogVisible = true

        binding.updateDialogMask.visibility = View.VISIBLE
        binding.updateDialogContainer.visibility = View.GONE
        binding.transferDialogContainer.visibility = View.GONE
        binding.logoutDialogContainer.visibility = View.VISIBLE
        // The posted request checks again that the logout dialog is still the visible one, since
        // it may have been dismissed or replaced before it runs.
        binding.btnLogoutCancel.post {
            if (getAttachedActivity() == null || dialogActionType != DialogActionType.LOGOUT || !isDialogVisible) {
                return@post
            }
            binding.btnLogoutCancel.requestFocus()
        }
    }

    /**
     * 退出登录逻辑。
     */
    private fun logout() {
        // The dialog is dismissed first, so focus goes back to the login action; the onLogout
        // callback that may follow then triggers a refresh.
        dismissDialogAndRestoreFocus()
        getLoginService()?.logout()
    }

    /**
     * 通用确认弹窗展示。
     */
    private fun showConfirmDialog(
        actionType: DialogActionType,
        title: String,
        confirmText: String,
        cancelText: String,
        returnFocusId: Int,
        confirmHasDefaultFocus: Boolean
    ) {
        val binding = getBinding() ?: return
        // All three dialog fields are set together before any view changes, matching what
        // hideDialog resets.
        dialogActionType = actionType
        dialogReturnFocusId = returnFocusId
        isDialogVisible = true
        binding.updateDialogTitle.text = title
        binding.btnUpdate.text = confirmText
        binding.btnExitExit.text = cancelText
        binding.updateDialogMask.visibility = View.VISIBLE
        binding.updateDialogContainer.visibility = View.VISIBLE
        binding.transferDialogContainer.visibility = View.GONE
        binding.logoutDialogContainer.visibility = View.GONE
        // Chooses which of the two buttons starts focused; the update dialog asks for the confirm
        // button.
        if (confirmHasDefaultFocus) {
            binding.btnUpdate.requestFocus()
        } else {
            binding.btnExitExit.requestFocus()
        }
    }

    /**
     * 根据会员状态显示或关闭转会员确认弹窗。
     */
    private fun renderTransferDialog(showTransferDialog: Boolean) {
        val binding = getBinding() ?: return
        AppLogger.log(
            "SettingsFragment",
            "renderTransferDialogState showTransferDialog=$showTransferDialog, isDialogShowing=$isDialogVisible, actionType=${dialogActionType}",
            false
        )
        if (showTransferDialog) {
            // A repeated true state while the transfer overlay is already up only re-aims focus,
            // so the dialog is not set up again.
            if (dialogActionType == DialogActionType.TRANSFER && isDialogVisible && binding.transferDialogContainer.visibility == View.VISIBLE) {
                requestTransferFocus()
                return
            }
            // A true state takes over even while an update or logout dialog is open, hiding those
            // containers and replacing the return focus.
            dialogActionType = DialogActionType.TRANSFER
            dialogReturnFocusId = R.id.settingMemberLoginAction
            isDialogVisible = true
            binding.updateDialogMask.visibility = View.VISIBLE
            binding.updateDialogContainer.visibility = View.GONE
            binding.logoutDialogContainer.visibility = View.GONE
            binding.transferDialogContainer.visibility = View.VISIBLE
            requestTransferFocus()
            return
        }

        // Only a visible transfer dialog is closed here; an update or logout dialog stays open
        // when showTransferDialog turns false.
        if (dialogActionType == DialogActionType.TRANSFER && isDialogVisible) {
            dismissDialogAndRestoreFocus()
        }
    }

    /**
     * 请求主按钮焦点；当焦点已落在底部操作区时不强行拉回。
     */
    private fun requestTransferFocus() {
        val binding = getBinding() ?: return
        // Returns early when focus already sits on either transfer button, so a user who moved to
        // Skip is not pulled back to Add.
        if (dialogActionType != DialogActionType.TRANSFER ||
            !isDialogVisible ||
            binding.transferDialogContainer.visibility != View.VISIBLE ||
            hasRegionFocus()
        ) {
            return
        }
        // Posted, then every condition is checked again, because the dialog may have closed or the
        // view been destroyed before the block runs.
        binding.btnTransferAdd.post(Runnable {
            val currentBinding = getBinding() ?: return@Runnable
            if (getAttachedActivity() == null ||
                dialogActionType != DialogActionType.TRANSFER ||
                !isDialogVisible ||
                currentBinding.transferDialogContainer.visibility != View.VISIBLE ||
                hasRegionFocus()
            ) {
                return@Runnable
            }
            currentBinding.btnTransferAdd.requestFocus()
        })
    }

    /**
     * 判断当前焦点是否已经落到底部两个操作按钮上。
     */
    private fun hasRegionFocus(): Boolean {
        val binding = getBinding() ?: return false
        // True when either transfer button holds focus; false when no binding exists.
        return binding.btnTransferAdd.hasFocus() || binding.btnTransferSkip.hasFocus()
    }

    /**
     * 隐藏所有弹窗并重置弹窗状态。
     */
    private fun hideDialog() {
        val binding = getBinding() ?: return
        // dialogActionType is left as it was; callers compare it only together with
        // isDialogVisible.
        isDialogVisible = false
        binding.updateDialogMask.visibility = View.GONE
        binding.updateDialogContainer.visibility = View.GONE
        binding.logoutDialogContainer.visibility = View.GONE
        binding.transferDialogContainer.visibility = View.GONE
        dialogReturnFocusId = View.NO_ID
    }

    /**
     * 关闭弹窗并恢复到原始焦点项。
     */
    private fun dismissDialogAndRestoreFocus() {
        // hideDialog 会重置返回焦点，需先保存。
        val returnFocusId = dialogReturnFocusId
        hideDialog()
        val binding = getBinding() ?: return
        // With no recorded target, focus falls back to the login action button.
        if (returnFocusId == View.NO_ID) {
            binding.settingMemberLoginAction.requestFocus()
        } else {
            // When the id resolves to no view under the root, focus is not moved.
            binding.root.findViewById<View>(returnFocusId)?.requestFocus()
        }
    }

    private fun getLoginService(): LoginService? {
        // Looked up on each call; a null service skips listener registration, removal and logout.
        return TheRouter.get(LoginService::class.java)
    }

    private fun getAttachedActivity(): Activity? {
        val currentActivity = activity ?: return null
        // A finishing or destroyed activity counts as detached, so every guard using this treats a
        // closing screen like no screen.
        return if (currentActivity.isFinishing || currentActivity.isDestroyed) null else currentActivity
    }

    private fun requestFocusIfIdle(view: View?) {
        // No focus change while a dialog is showing, while detached, or for a missing or
        // unfocusable view.
        if (view == null || isDialogVisible || getAttachedActivity() == null || !view.isFocusable) {
            return
        }
        // requestFocus returns false when focus could not move, and then the pending id is kept.
        if (view.requestFocus()) {
            clearPendingFocus()
        }
    }

    private fun animateFocusChange(view: View, hasFocus: Boolean) {
        view.isSelected = hasFocus
        // Animates the button back to full scale over 140ms and lifts it with translationZ 8 while
        // focused, dropping it to 0 when focus leaves.
        view.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(140L)
            .start()
        view.translationZ = if (hasFocus) 8f else 0f
    }

    /**
     * 为弹窗按钮绑定焦点动画。
     */
    private fun bindFocusAnimations() {
        val binding = getBinding() ?: return
        // Sets the focus listener on these six dialog buttons only; rows keep the selection
        // listener from setFocusListeners.
        listOf(
            binding.btnUpdate,
            binding.btnExitExit,
            binding.btnLogoutCancel,
            binding.btnLogoutConfirm,
            binding.btnTransferAdd,
            binding.btnTransferSkip
        ).forEach { view ->
            view.setOnFocusChangeListener { focusedView, hasFocus ->
                animateFocusChange(focusedView, hasFocus)
            }
        }
    }
}
