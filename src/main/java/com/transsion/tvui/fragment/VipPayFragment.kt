/*
 * Drives a TV membership purchase screen with up to three plan cards, a QR payment area, the
 * user's login and membership status, and four in-page dialogs, all steered by D-pad focus. State
 * flows one way, from VipPayViewModel's uiState into applyViewState, which rebinds card texts,
 * card visibility, membership panels and dialogs and then decides where focus should land. User
 * actions go back to the view model through selectSku, login, logout, restore and transfer calls.
 * Login state is pulled from LoginService in bindViews and onStart, after a QR login result, and
 * from a listener that is registered only between onStart and onStop. Fragment fields such as
 * selectedIndex, focusMoved, dialogVisible and protectDialogActive hold focus and dialog state
 * that the view model does not carry, so the render methods read and update them in a fixed order.
 */
package com.transsion.tvui.fragment

import android.app.Activity
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.noober.background.view.BLFrameLayout
import com.therouter.TheRouter
import com.transsion.baseui.R as BaseUiR
import com.transsion.baseui.fragment.BaseFragment
import app.toast.ToastUtils
import com.transsion.baselib.report.launch.LaunchPrefs
import com.transsion.tvui.R
import com.transsion.tvui.constants.VipPayPageFrom
import com.transsion.tvui.dialog.TvQrLoginLauncher
import com.transsion.tvui.viewmodel.VipLoginTipType
import com.transsion.tvui.viewmodel.VipMembershipLevel
import com.transsion.tvui.viewmodel.VipPayToastEvent
import com.transsion.tvui.viewmodel.VipPayToastType
import com.transsion.tvui.viewmodel.VipPayUiState
import com.transsion.tvui.viewmodel.VipPayViewModel
import com.transsion.tvui.viewmodel.VipPrimaryAction
import com.galviza.loginapi.bean.UserInfo
import app.binding.VipPayBinding
import app.pagelog.LogViewConfig
import logging.AppLogger
import vip.VipTracker
import image.ImageLoader
import com.transsion.tvui.ad.HomeShelfAdPopupDialogFragment.CenteredImageSpan
import login.LoginListener
import login.LoginService
import kotlinx.coroutines.launch

/**
 * Card index 0, 1 and 2 maps to the monthly, quarterly and yearly card views in every method
 * below.
 */
class VipPayFragment : BaseFragment<VipPayBinding>() {
    private val viewModel: VipPayViewModel by viewModels()
    /**
     * Resolved on first use and may be null, so each caller either null-checks it or treats null
     * as logged out.
     */
    private val loginService: LoginService? by lazy { createLoginService() }

    /**
     * Index of the highlighted card. updateSkuVisibility keeps it below the visible card count,
     * and it follows state.selectedSkuIndex whenever that differs.
     */
    private var selectedIndex: Int = 0
    /**
     * Only resetViews clears this; a non-empty state list sets it. It gates the selected look of
     * the two top buttons and the order requests sent by selectSku.
     */
    private var hasSkuList: Boolean = false
    /**
     * One-shot flag, set once focus has landed on a card. After that the top buttons stay
     * focusable and the default focus is no longer forced.
     */
    private var focusMoved: Boolean = false
    /**
     * Whether the previous renderDialogState showed any dialog, used to notice the moment all
     * dialogs close.
     */
    private var dialogVisible: Boolean = false
    /**
     * The protect-login dialog lives only in this flag, not in the view model, so every "any
     * dialog" check ORs it in.
     */
    private var protectDialogActive: Boolean = false
    /**
     * Last index sent to viewModel.selectSku, so refocusing the same card does not repeat the
     * request; -1 means none has been sent yet.
     */
    private var lastRequestedIndex: Int = -1
    private var skuList: List<VipSkuUiModel> = emptyList()
    /**
     * fromPage and content_id come from the same intent extras that are passed to setPageInfo.
     */
    override fun createReportPage(): LogViewConfig =
        LogViewConfig("tv_vippage").apply {
            fromPage = getPageFrom()
            extras["content_id"] = getSubjectId()
        }

    override fun onFirstVisible() {
        viewModel.loadSkuListIfNeed()
    }

    override fun createBinding(inflater: LayoutInflater): VipPayBinding = VipPayBinding.inflate(inflater)

    /**
     * Page info goes to the view model first. resetViews hides the cards and makes the buttons
     * unfocusable before any listener or collector can fire.
     */
    override fun bindViews(view: View, savedInstanceState: Bundle?) {
        viewModel.setPageInfo(getPageFrom(), getSubjectId())
        resetViews()
        registerQrLoginResult()
        bindPrimaryButtons()
        bindButtonListeners()
        bindCardFocusListeners()
        observeViewModel()
        // skuList is empty after resetViews, so this returns at its index check; real highlighting
        // happens once applyViewState fills the list.
        selectSku(selectedIndex)
        syncLoginStateFromApi()
        // Runs after syncLoginStateFromApi so the dialog's renderDialogState sees the current
        // login state.
        showProtectLoginDialogOnceIfNeeded()
    }

    override fun onStart() {
        super.onStart()
        // 注册用户变化监听器
        loginService?.registerLoginListener(loginListener)
        syncLoginStateFromApi()
    }

    override fun onStop() {
        // 解注册用户变化监听器
        loginService?.unregisterLoginListener(loginListener)
        super.onStop()
    }

    /**
     * The monthly card is focusable only after a non-empty list has made it visible; before that
     * the login button takes initial focus.
     */
    override fun getInitialFocusView(): View? {
        val binding = getBinding() ?: return null
        return binding.skuMonthlyCard.takeIf { it.visibility == View.VISIBLE } ?: binding.btnVipLogin
    }

    /**
     * Formats the visitor id with an empty argument, hides all cards and the arrow, and makes the
     * top buttons unfocusable so the D-pad cannot rest on them before plans load.
     */
    private fun resetViews() {
        val binding = getBinding() ?: return
        binding.vipVisitorId.text = getString(R.string.tv_vip_pay_visitor_id_format, "")
        setBackHint()
        skuList = emptyList()
        hasSkuList = false
        focusMoved = false
        setButtonsFocusable(false)
        updateContentDescriptions(skuList)
        setSkuListVisible(false)
        updateSkuVisibility(0)
    }

    /**
     * Puts the back-key icon in front of the phrase "back button" in the hint. The
     * contentDescription keeps the plain text for accessibility.
     */
    private fun setBackHint() {
        val binding = getBinding() ?: return
        val ctx = context ?: return
        val fullText = getString(R.string.tv_vip_pay_back_hint)
        binding.vipBackHint.contentDescription = fullText
        val keyword = "back button"
        // When the phrase is absent from the resource string, or the drawable cannot load, the
        // plain text is shown without an icon.
        val keywordStart = fullText.indexOf(keyword, ignoreCase = true)
        if (keywordStart < 0) {
            binding.vipBackHint.text = fullText
            return
        }
        val builder = SpannableStringBuilder(fullText)
        // Two characters are inserted before the keyword, and the span below covers only the first
        // of them. With the keyword at index 6, the span is 6..7, and the space at 7 separates the
        // icon from the word.
        builder.insert(keywordStart, "￼ ")
        val drawable: Drawable? = ContextCompat.getDrawable(ctx, R.drawable.ic_tv_bottom_actions_back_key)
        if (drawable == null) {
            binding.vipBackHint.text = fullText
            return
        }
        val sizePx = dpToPx(16f)
        drawable.setBounds(0, 0, sizePx, sizePx)
        builder.setSpan(
            CenteredImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER),
            keywordStart,
            keywordStart + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.vipBackHint.text = builder
    }

    /**
     * Rounds half up. At density 1.5, 75dp gives 112.5 + 0.5 = 113.0, which is 113 px.
     */
    private fun dpToPx(dp: Float): Int {
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    private fun getPageFrom(): String {
        val raw = activity?.intent?.getStringExtra("pageFrom").orEmpty()
        // A missing or blank extra falls back to the default source value.
        return if (raw.isBlank()) VipPayPageFrom.defaultFrom().value else raw
    }

    private fun getSubjectId(): String {
        val raw = activity?.intent?.getStringExtra("subjectId").orEmpty().trim()
        // The extra is trimmed first, so whitespace alone also becomes "other".
        return if (raw.isBlank()) "other" else raw
    }

    private fun bindPrimaryButtons() {
        val binding = getBinding() ?: return
        binding.btnVipLogin.setOnClickListener {
            // primaryAction is read when the click happens, so this single button acts as login or
            // logout depending on the latest state.
            when (viewModel.uiState.value.primaryAction) {
                VipPrimaryAction.LOGIN -> {
                    VipTracker.reportLoginClick()
                    launchLoginFlow()
                }

                VipPrimaryAction.LOGOUT -> viewModel.handleLogout()
            }
        }
        binding.btnVipRestore.setOnClickListener {
            VipTracker.reportRestoreClick()
            viewModel.restoreMembershipState()
        }
        listOf(binding.btnVipLogin, binding.btnVipRestore).forEach { view ->
            view.setOnFocusChangeListener { v, hasFocus ->
                v.isSelected = hasFocus && hasSkuList
                if (hasFocus) {
                    resetCards()
                }
            }
            view.setOnKeyListener { v, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                // DOWN is consumed here, so it returns to the remembered card instead of following
                // nextFocusDownId, which always points at the first visible card.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    focusSelectedCard()
                    return@setOnKeyListener true
                }
                false
            }
        }
        // Runs after the listeners are attached. The focus links are posted so the buttons' x
        // positions are measured first.
        updateButtonSelection()
        updateButtonFocusLinks()
    }

    private fun bindButtonListeners() {
        val binding = getBinding() ?: return
        binding.btnTransferAdd.setOnClickListener {
            // true and false tell the view model whether the transfer goes to the current account.
            viewModel.confirmTransferToCurrentAccount(true)
        }
        binding.btnTransferSkip.setOnClickListener {
            viewModel.confirmTransferToCurrentAccount(false)
        }
        binding.btnLogoutCancel.setOnClickListener {
            viewModel.resetTransferState()
        }
        binding.btnLogoutConfirm.setOnClickListener {
            // Dialog state is reset first. Without a login service, a warning is shown and the
            // user stays logged in.
            viewModel.resetTransferState()
            if (loginService == null) {
                ToastUtils.showWarning(R.string.tv_vip_pay_toast_login_unavailable)
                return@setOnClickListener
            }
            // The view model is moved to logged out before logout() is called, so the screen does
            // not wait for the listener's onLogout.
            viewModel.syncLoginState(isLoggedIn = false, userInfo = null)
            loginService?.logout()
        }
        binding.btnProtectLogin.setOnClickListener {
            // The protect dialog is closed before the QR login opens, so it cannot hold focus
            // behind the login screen.
            dismissProtectDialog()
            launchLoginFlow()
        }
        binding.btnProtectLater.setOnClickListener {
            dismissProtectDialog()
        }
        binding.btnPaymentFailedOk.setOnClickListener {
            viewModel.resetUiState()
        }
        // Shared by every dialog button. BACK closes the protect dialog if it is active; otherwise
        // it calls resetTransferState whichever view-model dialog is showing. BACK is consumed
        // either way, so the key goes no further than the dialog.
        val dialogBackListener = View.OnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (protectDialogActive) {
                    dismissProtectDialog()
                    return@OnKeyListener true
                }
                viewModel.resetTransferState()
                return@OnKeyListener true
            }
            false
        }
        listOf(
            binding.btnTransferAdd,
            binding.btnTransferSkip,
            binding.btnLogoutCancel,
            binding.btnLogoutConfirm,
            binding.btnPaymentFailedOk,
            binding.btnProtectLogin,
            binding.btnProtectLater
        ).forEach { button ->
            button.setOnFocusChangeListener { view, hasFocus ->
                view.isSelected = hasFocus
            }
            button.setOnKeyListener(dialogBackListener)
        }
    }

    private fun bindCardFocusListeners() {
        val binding = getBinding() ?: return
        val cards = listOf(binding.skuMonthlyCard, binding.skuQuarterlyCard, binding.skuYearlyCard)
        cards.forEachIndexed { index, card ->
            card.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Focus selects and requests an order, but selectSku skips the request when
                    // this index was the last one requested.
                    selectSku(index, requestOrder = true)
                }
            }
            card.setOnClickListener {
                // A click forces the request even when the index has not changed, for example to
                // retry after a payment failure.
                selectSku(index, requestOrder = true, forceRequest = true)
            }
            card.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return@setOnKeyListener false
                // With two visible cards, the quarterly card is the last one: DOWN there shows a
                // toast and is consumed. On any other card DOWN returns false and follows the
                // nextFocusDownId set by updateFocusChain.
                val lastVisible = cards.lastOrNull { it.visibility == View.VISIBLE }
                if (card == lastVisible) {
                    ToastUtils.showInfo(R.string.tv_vip_pay_no_more_options)
                    return@setOnKeyListener true
                }
                false
            }
        }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts on return. The
            // two child launches let state and toasts be collected in parallel.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state ->
                        if (getActivityCompat() == null) return@collect
                        applyViewState(state)
                    }
                }
                launch {
                    viewModel.toastFlow.collect { event ->
                        if (getActivityCompat() == null) return@collect
                        showToastEvent(event)
                    }
                }
            }
        }
    }

    private fun registerQrLoginResult() {
        TvQrLoginLauncher.listenForResult(
            fragment = this,
            lifecycleOwner = viewLifecycleOwner
        ) { result ->
            AppLogger.log("VipPayFragment", "registerQrLoginResult success, syncLoginStateFromApi()", false)
            // The protect dialog is closed and login state re-pulled before focus is settled.
            dismissProtectDialog()
            syncLoginStateFromApi()
            val binding = getBinding() ?: return@listenForResult
            // Runs after pending layout. The binding is fetched again because the view may have
            // been destroyed in between.
            binding.root.post {
                val currentBinding = getBinding() ?: return@post
                if (getActivityCompat() == null) return@post
                val state = viewModel.uiState.value
                // If any dialog is up, for example a transfer dialog raised by the new login, it
                // is re-rendered so its button gets focus; otherwise focus goes back to the login
                // button.
                if (protectDialogActive || state.showTransferDialog || state.showLogoutDialog || state.showPaymentFailedDialog) {
                    renderDialogState(state)
                } else {
                    currentBinding.btnVipLogin.requestFocus()
                }
            }
        }
    }

    private fun syncLoginStateFromApi() {
        val service = loginService
        // A null service counts as logged out, and user info is fetched only when logged in.
        val isLoggedIn = service?.isLogin() == true
        val userInfo = if (isLoggedIn) service?.getUserInfo() else null
        AppLogger.log("VipPayFragment", "syncLoginStateFromApi isLoggedIn=${isLoggedIn}, userId=${userInfo?.userId.orEmpty()}", false)
        viewModel.syncLoginState(isLoggedIn = isLoggedIn, userInfo = userInfo)
    }

    private val loginListener = object : LoginListener {
        override fun onLogin(user: UserInfo) {
            AppLogger.log("VipPayFragment", "loginListener.onLogin userId=${user.userId.orEmpty()}", false)
            // The state is re-read from the service instead of the callback's user argument; that
            // argument is only logged.
            viewModel.syncLoginState(
                isLoggedIn = loginService?.isLogin() == true,
                userInfo = loginService?.getUserInfo()
            )
        }

        override fun onLogout() {
            AppLogger.log("VipPayFragment", "loginListener.onLogout", false)
            viewModel.syncLoginState(isLoggedIn = false, userInfo = null)
        }

        override fun onUpdateUserInfo(user: UserInfo) {
            AppLogger.log("VipPayFragment", "loginListener.onUpdateUserInfo userId=${user.userId.orEmpty()}", false)
            viewModel.syncLoginState(
                isLoggedIn = loginService?.isLogin() == true,
                userInfo = loginService?.getUserInfo()
            )
        }
    }

    private fun updateButtonFocusLinks() {
        val binding = getBinding() ?: return
        // Posted so both buttons have been laid out and their x values are real.
        binding.root.post {
            if (getActivityCompat() == null) return@post
            applyButtonFocusLinks(binding)
        }
    }

    /**
     * Orders the pair by on-screen x. Each button's outer side points to itself, so LEFT and RIGHT
     * never leave the pair. With login at x=100 and restore at x=400, login's RIGHT goes to
     * restore and restore's LEFT goes to login.
     */
    private fun applyButtonFocusLinks(binding: VipPayBinding) {
        val first = binding.btnVipLogin
        val second = binding.btnVipRestore
        if (first.x <= second.x) {
            first.nextFocusLeftId = first.id
            first.nextFocusRightId = second.id
            second.nextFocusLeftId = first.id
            second.nextFocusRightId = second.id
        } else {
            first.nextFocusLeftId = second.id
            first.nextFocusRightId = first.id
            second.nextFocusLeftId = second.id
            second.nextFocusRightId = first.id
        }
    }
    /**
     * Moves focus to the first card only once, when plans exist and no dialog is open.
     */
    private fun focusDefaultButton(binding: VipPayBinding) {
        val activity = getActivityCompat() ?: return
        if (focusMoved) return
        val state = viewModel.uiState.value
        if (state.skuList.isEmpty() || hasAnyDialog(state)) return
        val focusedView = activity.currentFocus
        // If a card already has focus, the move counts as done and the top buttons are unlocked.
        if (focusedView == binding.skuMonthlyCard ||
            focusedView == binding.skuQuarterlyCard ||
            focusedView == binding.skuYearlyCard
        ) {
            focusMoved = true
            setButtonsFocusable(true)
            return
        }
        // Focus sitting somewhere other than the two top buttons is left alone.
        if (focusedView != null && focusedView != binding.btnVipLogin && focusedView != binding.btnVipRestore) {
            return
        }
        // focusMoved is set only if the request succeeds, so a failed attempt is retried on the
        // next state.
        if (binding.skuMonthlyCard.requestFocus()) {
            focusMoved = true
            setButtonsFocusable(true)
        }
    }

    private fun setButtonsFocusable(enable: Boolean) {
        val binding = getBinding() ?: return
        listOf(binding.btnVipLogin, binding.btnVipRestore).forEach { view ->
            view.isFocusable = enable
            view.isFocusableInTouchMode = enable
            // Clearing the selected look keeps a disabled button from looking highlighted.
            if (!enable) {
                view.isSelected = false
            }
        }
    }

    private fun updateButtonSelection() {
        val binding = getBinding() ?: return
        // Called on every state so the highlight catches up when hasSkuList turns true while a
        // button already has focus.
        binding.btnVipLogin.isSelected = hasSkuList && binding.btnVipLogin.hasFocus()
        binding.btnVipRestore.isSelected = hasSkuList && binding.btnVipRestore.hasFocus()
    }

    /**
     * Shows the mask when any dialog is active and exactly matches each dialog's visibility to its
     * flag. The mask's visibility is recomputed from the flags on every render.
     */
    private fun renderDialogState(state: VipPayUiState) {
        val binding = getBinding() ?: return
        val showTransferDialog = state.showTransferDialog
        val showLogoutDialog = state.showLogoutDialog
        val showPaymentFailedDialog = state.showPaymentFailedDialog
        val showProtectDialog = protectDialogActive
        val showAnyDialog = showTransferDialog || showLogoutDialog || showPaymentFailedDialog || showProtectDialog
        AppLogger.log(
            "VipPayFragment",
            "renderDialogState transfer=$showTransferDialog, logout=$showLogoutDialog, paymentFailed=$showPaymentFailedDialog, protect=$showProtectDialog, showAnyDialog=$showAnyDialog, wasDialogVisible=$dialogVisible",
            false
        )
        binding.vipDialogMask.visibility = if (showAnyDialog) View.VISIBLE else View.GONE
        binding.vipTransferDialog.visibility = if (showTransferDialog) View.VISIBLE else View.GONE
        binding.vipLogoutDialog.visibility = if (showLogoutDialog) View.VISIBLE else View.GONE
        binding.vipPaymentFailedDialog.visibility = if (showPaymentFailedDialog) View.VISIBLE else View.GONE
        binding.vipProtectLoginDialog.visibility = if (showProtectDialog) View.VISIBLE else View.GONE
        // isLoginButtonFocused checks the two transfer buttons. A focus request is posted only
        // when neither has focus, and the check is repeated in the post because focus may have
        // moved by then.
        if (showTransferDialog && !isLoginButtonFocused()) {
            binding.btnTransferAdd.post {
                if (getActivityCompat() == null) return@post
                // The state captured for this render is rechecked, not the latest one. The protect
                // check below reads the live field instead.
                if (state.showTransferDialog && !isLoginButtonFocused()) {
                    binding.btnTransferAdd.requestFocus()
                }
            }
        }
        if (showLogoutDialog && !isLogoutButtonFocused()) {
            binding.btnLogoutCancel.post {
                if (getActivityCompat() == null) return@post
                if (state.showLogoutDialog && !isLogoutButtonFocused()) {
                    binding.btnLogoutCancel.requestFocus()
                }
            }
        }
        if (showPaymentFailedDialog && !isPaymentFailedFocused()) {
            binding.btnPaymentFailedOk.post {
                if (getActivityCompat() == null) return@post
                if (state.showPaymentFailedDialog && !isPaymentFailedFocused()) {
                    binding.btnPaymentFailedOk.requestFocus()
                }
            }
        }
        if (showProtectDialog && !isProtectButtonFocused()) {
            binding.btnProtectLogin.post {
                if (getActivityCompat() == null) return@post
                if (protectDialogActive && !isProtectButtonFocused()) {
                    binding.btnProtectLogin.requestFocus()
                }
            }
        }
        // On the render where the dialogs go from shown to none, focus returns to the remembered
        // card.
        if (dialogVisible && !showAnyDialog) {
            focusSelectedCard()
        }
        // Updated last so the closing transition is detected only once.
        dialogVisible = showAnyDialog
    }

    private fun hasAnyDialog(state: VipPayUiState): Boolean {
        // The same four-flag test that renderDialogState uses for the mask.
        return protectDialogActive || state.showTransferDialog || state.showLogoutDialog || state.showPaymentFailedDialog
    }

    private fun isLoginButtonFocused(): Boolean {
        val binding = getBinding() ?: return false
        // True when either transfer dialog button holds focus.
        return binding.btnTransferAdd.hasFocus() || binding.btnTransferSkip.hasFocus()
    }

    private fun isLogoutButtonFocused(): Boolean {
        val binding = getBinding() ?: return false
        return binding.btnLogoutCancel.hasFocus() || binding.btnLogoutConfirm.hasFocus()
    }

    private fun isPaymentFailedFocused(): Boolean {
        val binding = getBinding() ?: return false
        return binding.btnPaymentFailedOk.hasFocus()
    }

    private fun isProtectButtonFocused(): Boolean {
        val binding = getBinding() ?: return false
        return binding.btnProtectLogin.hasFocus() || binding.btnProtectLater.hasFocus()
    }

    /**
     * Exactly one of the four plan tags is visible, picked by the login and premium pair. For
     * example, a logged-in premium user sees only vipPlanTagPremiumLogged.
     */
    private fun renderMembershipState(state: VipPayUiState) {
        val binding = getBinding() ?: return
        val isLoggedIn = state.isLoggedIn
        val isPremium = state.membershipLevel == VipMembershipLevel.PREMIUM
        binding.vipPayTitle.text = getString(
            if (isPremium) R.string.tv_vip_pay_title_keep_benefits else R.string.tv_vip_pay_title
        )
        binding.vipVisitorId.visibility = if (isLoggedIn) View.GONE else View.VISIBLE
        binding.vipUserAvatar.visibility = if (isLoggedIn) View.VISIBLE else View.GONE
        binding.vipUserName.visibility = if (isLoggedIn) View.VISIBLE else View.GONE
        binding.vipUserId.visibility = if (isLoggedIn) View.VISIBLE else View.GONE

        binding.vipPlanTag.visibility = if (!isLoggedIn && !isPremium) View.VISIBLE else View.GONE
        binding.vipPlanTagLogged.visibility = if (isLoggedIn && !isPremium) View.VISIBLE else View.GONE
        binding.vipPlanTagPremiumGuest.visibility = if (!isLoggedIn && isPremium) View.VISIBLE else View.GONE
        binding.vipPlanTagPremiumLogged.visibility = if (isLoggedIn && isPremium) View.VISIBLE else View.GONE

        // A blank validity text falls back to a resource string, and both premium tags show the
        // same text.
        val validityText = state.premiumValidityText
            .ifBlank { getString(R.string.tv_vip_pay_plan_valid_until_temp) }
        binding.vipPlanTagPremiumGuestValidity.text = validityText
        binding.vipPlanTagPremiumLoggedValidity.text = validityText

        if (isLoggedIn) {
            // A blank display name falls back to the user id.
            val userName = state.displayName.ifBlank { state.displayUserId }
            binding.vipUserName.text = userName
            binding.vipUserId.text = getString(R.string.tv_vip_pay_user_id_format, state.displayUserId)
            val avatarUrl = state.avatarUrl.orEmpty()
            if (avatarUrl.isNotBlank()) {
                // The URL also serves as the cache key, and the default avatar is the placeholder
                // while it loads.
                ImageLoader.with(binding.vipUserAvatar.context)
                    .load(avatarUrl)
                    .cacheKey(avatarUrl)
                    .placeholder(R.drawable.ic_vip_pay_avatar_default)
                    .into(binding.vipUserAvatar)
            } else {
                binding.vipUserAvatar.setImageResource(R.drawable.ic_vip_pay_avatar_default)
            }
        } else {
            binding.vipVisitorId.text = getString(R.string.tv_vip_pay_visitor_id_format, state.visitorId)
            // The logged-out branch clears the avatar and shows the visitor id instead.
            binding.vipUserAvatar.setImageDrawable(null)
        }
        when (state.loginTipType) {
            VipLoginTipType.NONE -> binding.vipLoginTip.visibility = View.GONE
            VipLoginTipType.LOGIN_FOR_PURCHASE -> {
                binding.vipLoginTip.visibility = View.VISIBLE
                binding.vipLoginTip.text = getString(R.string.tv_vip_pay_login_tip)
            }
            VipLoginTipType.LOGIN_FOR_TRANSFER -> {
                binding.vipLoginTip.visibility = View.VISIBLE
                binding.vipLoginTip.text = getString(R.string.tv_vip_pay_login_tip_transfer)
            }
        }
        val actionText = getString(
            if (state.primaryAction == VipPrimaryAction.LOGOUT) {
                R.string.tv_vip_pay_action_logout
            } else {
                R.string.tv_vip_pay_action_login
            }
        )
        binding.btnVipLogin.text = actionText
        binding.btnVipLogin.contentDescription = actionText
        // The label may have changed, so the left and right links are recomputed after the next
        // layout.
        updateButtonFocusLinks()
    }

    private fun applyViewState(state: VipPayUiState) {
        val binding = getBinding() ?: return
        // A state with an empty list leaves the cards from the last non-empty list on screen.
        if (state.skuList.isNotEmpty()) {
            logViewConfig()?.autoStart = true
            hasSkuList = true
            val nextList = state.skuList.map { backendSku ->
                VipSkuUiModel(backendSku.skuId, backendSku.titleText, backendSku.priceText)
            }
            // VipSkuUiModel is a data class, so an equal list skips rebinding the texts and
            // content descriptions.
            if (nextList != skuList) {
                skuList = nextList
                bindSkuTexts(skuList)
                updateContentDescriptions(skuList)
            }
            setSkuListVisible(skuList.isNotEmpty())
            updateSkuVisibility(skuList.size)
            // Clamped into the current list. A state index of 5 with three plans becomes 2.
            val index = state.selectedSkuIndex.coerceIn(0, skuList.lastIndex)
            // Reselects only when the value differs from the local one, which focus may already
            // have updated.
            if (index != selectedIndex) {
                selectedIndex = index
                selectSku(selectedIndex)
            }
        }
        updateButtonSelection()
        // A blank amount or a null bitmap leaves the previous QR content in place.
        if (state.qrAmountText.isNotBlank()) {
            binding.vipQrAmount.text = state.qrAmountText
        }
        state.qrBitmap?.let { binding.vipQrImage.setImageBitmap(it) }
        // Membership and dialogs are rendered before focus handling, so maybeRequestFocus sees the
        // current dialog visibility.
        renderMembershipState(state)
        renderDialogState(state)
        maybeRequestFocus(state)
    }

    private fun maybeRequestFocus(state: VipPayUiState) {
        val binding = getBinding() ?: return
        if (state.skuList.isEmpty()) return
        // Once focus has reached a card, the only work left is keeping the top buttons focusable.
        if (focusMoved) {
            setButtonsFocusable(true)
            return
        }
        if (hasAnyDialog(state)) return
        if (binding.skuMonthlyCard.visibility != View.VISIBLE) return
        // Posted so the monthly card has been laid out before requestFocus.
        binding.root.post {
            if (getActivityCompat() == null) return@post
            focusDefaultButton(binding)
        }
    }

    private fun showToastEvent(event: VipPayToastEvent) {
        when (event.type) {
            VipPayToastType.INFO -> ToastUtils.showInfo(event.resId)
            VipPayToastType.SUCCESS -> ToastUtils.showSuccess(event.resId)
            VipPayToastType.WARN -> ToastUtils.showWarning(event.resId)
        }
    }

    private fun createLoginService(): LoginService? {
        // May return null, which every caller handles as "no login available".
        return TheRouter.get(LoginService::class.java)
    }

    private fun showProtectLoginDialogOnceIfNeeded() {
        val service = loginService
        // Shown only to logged-out users; a null service counts as logged out.
        if (service?.isLogin() == true) return
        val prefs = LaunchPrefs.getPrefs()
        val shown = prefs.getBoolean(KEY_PROTECT_LOGIN_DIALOG_SHOWN_ONCE, false)
        if (shown) return
        // The flag is stored before the dialog is shown, so leaving the page without answering
        // still counts as shown.
        prefs.putBoolean(KEY_PROTECT_LOGIN_DIALOG_SHOWN_ONCE, true)
        protectDialogActive = true
        renderDialogState(viewModel.uiState.value)
    }

    private fun dismissProtectDialog() {
        // Does nothing when the dialog is not active, so the QR result and the button handlers can
        // both call it.
        if (!protectDialogActive) return
        protectDialogActive = false
        val state = viewModel.uiState.value
        // The render detects the closing transition and refocuses the selected card.
        // maybeRequestFocus then applies the one-shot default focus if that has not run yet.
        renderDialogState(state)
        maybeRequestFocus(state)
    }

    private fun launchLoginFlow() {
        val currentState = viewModel.uiState.value
        AppLogger.log("VipPayFragment", "launchLoginFlow currentMembershipLevel=${currentState.membershipLevel}, isLoggedIn=${currentState.isLoggedIn}", false)
        // Called before the QR login is shown, and only on this path, so both login entry points
        // share it.
        viewModel.markTransferCheckBeforeLogin()
        TvQrLoginLauncher.showIfAbsent(this)
    }

    private fun getActivityCompat(): Activity? {
        val activity = activity ?: return null
        // Null when detached, finishing or destroyed. Posted callbacks and collectors check it
        // before touching views.
        return if (activity.isDestroyed || activity.isFinishing) null else activity
    }

    companion object {
        fun newInstance(): VipPayFragment {
            return VipPayFragment()
        }

        private const val KEY_PROTECT_LOGIN_DIALOG_SHOWN_ONCE = "tv_vip_pay_protect_login_dialog_shown_once"
    }

    /**
     * Equality by value drives the rebind check in applyViewState.
     */
    private data class VipSkuUiModel(
        val skuId: String,
        val titleText: String,
        val priceText: String
    )

    /**
     * Changes only the cards' look and hides the arrow. selectedIndex is kept, so
     * focusSelectedCard can restore the selection.
     */
    private fun resetCards() {
        val binding = getBinding() ?: return
        val ctx = context ?: return
        val cards = listOf(binding.skuMonthlyCard, binding.skuQuarterlyCard, binding.skuYearlyCard)
        val titles = listOf(binding.tvMonthlyTitle, binding.tvQuarterlyTitle, binding.tvYearlyTitle)
        val prices = listOf(binding.tvMonthlyPrice, binding.tvQuarterlyPrice, binding.tvYearlyPrice)
        cards.forEachIndexed { index, card ->
            setCardBackground(card, false)
            setCardLayout(card, false)
            val textColor = ContextCompat.getColor(ctx, BaseUiR.color.white)
            titles[index].setTextColor(textColor)
            titles[index].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            prices[index].setTextColor(textColor)
        }
        binding.vipSkuArrow.visibility = View.GONE
    }

    /**
     * Anchors the arrow to the end of the card, centred on it vertically.
     */
    private fun updateIndicatorTarget(card: BLFrameLayout) {
        val binding = getBinding() ?: return
        val lp = binding.vipSkuArrow.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val targetId = card.id
        var changed = false
        if (lp.startToEnd != targetId) {
            lp.startToEnd = targetId
            changed = true
        }
        if (lp.topToTop != targetId) {
            lp.topToTop = targetId
            changed = true
        }
        if (lp.bottomToBottom != targetId) {
            lp.bottomToBottom = targetId
            changed = true
        }
        // layoutParams is reassigned only on change, because assigning it requests a new layout.
        if (changed) {
            binding.vipSkuArrow.layoutParams = lp
        }
    }

    private fun selectSku(index: Int, requestOrder: Boolean = false, forceRequest: Boolean = false) {
        val binding = getBinding() ?: return
        // Returns on any index outside the loaded list, including every call made while the list
        // is empty.
        if (index !in skuList.indices) return
        val ctx = context ?: return
        selectedIndex = index
        val cards = listOf(binding.skuMonthlyCard, binding.skuQuarterlyCard, binding.skuYearlyCard)
        val titles = listOf(binding.tvMonthlyTitle, binding.tvQuarterlyTitle, binding.tvYearlyTitle)
        val prices = listOf(binding.tvMonthlyPrice, binding.tvQuarterlyPrice, binding.tvYearlyPrice)
        cards.forEachIndexed { idx, card ->
            setCardBackground(card, idx == index)
            setCardLayout(card, idx == index)
            val color = if (idx == index) {
                ContextCompat.getColor(ctx, R.color.tv_vip_pay_dark_text)
            } else {
                ContextCompat.getColor(ctx, BaseUiR.color.white)
            }
            titles[idx].setTextColor(color)
            titles[idx].setTextSize(TypedValue.COMPLEX_UNIT_SP, if (idx == index) 24f else 20f)
            prices[idx].setTextColor(color)
        }
        binding.vipSkuArrow.visibility = View.VISIBLE
        updateIndicatorTarget(cards[index])
        // The QR amount shows the local price text right away, before any view-model update.
        binding.vipQrAmount.text = skuList[index].priceText
        // Orders are requested only when the call asks for one and plans are loaded. Focus on card
        // 1 sends a request; leaving to a button and focusing card 1 again sends nothing; clicking
        // it sends again because of forceRequest.
        if (requestOrder && hasSkuList) {
            val indexChanged = lastRequestedIndex != index
            if (forceRequest || indexChanged) {
                lastRequestedIndex = index
                viewModel.selectSku(index)
            }
        }
    }

    private fun focusSelectedCard() {
        val binding = getBinding() ?: return
        // Any index above 1 maps to the yearly card.
        val target = when (selectedIndex) {
            0 -> binding.skuMonthlyCard
            1 -> binding.skuQuarterlyCard
            else -> binding.skuYearlyCard
        }
        target.requestFocus()
    }

    /**
     * Items past the third are ignored. A missing item leaves its card's old text, and
     * updateSkuVisibility hides that card.
     */
    private fun bindSkuTexts(list: List<VipSkuUiModel>) {
        val binding = getBinding() ?: return
        val item0 = list.getOrNull(0)
        val item1 = list.getOrNull(1)
        val item2 = list.getOrNull(2)
        item0?.let {
            binding.tvMonthlyTitle.text = it.titleText
            binding.tvMonthlyPrice.text = it.priceText
        }
        item1?.let {
            binding.tvQuarterlyTitle.text = it.titleText
            binding.tvQuarterlyPrice.text = it.priceText
        }
        item2?.let {
            binding.tvYearlyTitle.text = it.titleText
            binding.tvYearlyPrice.text = it.priceText
        }
    }

    private fun updateContentDescriptions(list: List<VipSkuUiModel>) {
        val binding = getBinding() ?: return
        // A missing item's description uses an empty price.
        val monthlyPrice = list.getOrNull(0)?.priceText.orEmpty()
        val quarterlyPrice = list.getOrNull(1)?.priceText.orEmpty()
        val yearlyPrice = list.getOrNull(2)?.priceText.orEmpty()
        binding.skuMonthlyCard.contentDescription = getString(R.string.tv_vip_pay_desc_monthly_sku, monthlyPrice)
        binding.skuQuarterlyCard.contentDescription = getString(R.string.tv_vip_pay_desc_quarterly_sku, quarterlyPrice)
        binding.skuYearlyCard.contentDescription = getString(R.string.tv_vip_pay_desc_yearly_sku, yearlyPrice)
    }

    private fun setSkuListVisible(visible: Boolean) {
        val binding = getBinding() ?: return
        binding.monthlyHotTag.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateSkuVisibility(visibleCount: Int) {
        val binding = getBinding() ?: return
        // Clamped to 0..3. Five plans show three cards, and a selectedIndex of 2 with two cards
        // becomes 1.
        val count = visibleCount.coerceIn(0, 3)
        val cards = listOf(binding.skuMonthlyCard, binding.skuQuarterlyCard, binding.skuYearlyCard)
        cards.forEachIndexed { index, card ->
            card.visibility = if (index < count) View.VISIBLE else View.GONE
        }
        binding.vipSkuArrow.visibility = if (count > 0) View.VISIBLE else View.GONE
        if (selectedIndex >= count) {
            selectedIndex = (count - 1).coerceAtLeast(0)
        }
        // The focus chain is rebuilt before selectSku. With no cards it stops here, leaving the
        // arrow hidden.
        updateFocusChain()
        if (count == 0) return
        selectSku(selectedIndex)
    }

    /**
     * Builds a vertical chain through the visible cards. With monthly and quarterly visible,
     * monthly's UP goes to the login button and its DOWN to quarterly; quarterly's UP goes to
     * monthly and its DOWN to itself.
     */
    private fun updateFocusChain() {
        val binding = getBinding() ?: return
        val visibleCards = listOf(binding.skuMonthlyCard, binding.skuQuarterlyCard, binding.skuYearlyCard)
            .filter { it.visibility == View.VISIBLE }
        // Without cards, DOWN from the top buttons points back to the button itself.
        if (visibleCards.isEmpty()) {
            binding.btnVipLogin.nextFocusDownId = binding.btnVipLogin.id
            binding.btnVipRestore.nextFocusDownId = binding.btnVipRestore.id
            return
        }
        val firstId = visibleCards.first().id
        binding.btnVipLogin.nextFocusDownId = firstId
        binding.btnVipRestore.nextFocusDownId = firstId
        visibleCards.forEachIndexed { index, card ->
            val upId = if (index == 0) binding.btnVipLogin.id else visibleCards[index - 1].id
            val downId = if (index == visibleCards.lastIndex) card.id else visibleCards[index + 1].id
            card.nextFocusUpId = upId
            card.nextFocusDownId = downId
            // LEFT and RIGHT on a card point to itself, so horizontal keys never leave the column.
            card.nextFocusLeftId = card.id
            card.nextFocusRightId = card.id
        }
    }

    private fun setCardBackground(card: BLFrameLayout, selected: Boolean) {
        val ctx = context ?: return
        // A new drawable is built on each call: a left-to-right gradient when selected, a flat
        // fill otherwise, both with 8dp corners.
        val drawable = if (selected) {
            GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    ContextCompat.getColor(ctx, R.color.tv_vip_pay_sku_selected_start),
                    ContextCompat.getColor(ctx, R.color.tv_vip_pay_sku_selected_end)
                )
            ).apply { cornerRadius = dpToPx(8f).toFloat() }
        } else {
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = dpToPx(8f).toFloat()
                setColor(ContextCompat.getColor(ctx, R.color.tv_vip_pay_sku_unselected_bg))
            }
        }
        card.background = drawable
    }

    /**
     * The selected card grows 40dp wider while its start margin shrinks by 20dp. Its start edge
     * moves from 58 to 38dp and its end edge from 658 to 678dp, so it grows 20dp on each side and
     * 5dp taller.
     */
    private fun setCardLayout(card: BLFrameLayout, selected: Boolean) {
        val lp = card.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val targetWidth = if (selected) dpToPx(640f) else dpToPx(600f)
        val targetHeight = if (selected) dpToPx(80f) else dpToPx(75f)
        val targetMarginStart = if (selected) dpToPx(38f) else dpToPx(58f)
        var changed = false
        if (lp.width != targetWidth) {
            lp.width = targetWidth
            changed = true
        }
        if (lp.height != targetHeight) {
            lp.height = targetHeight
            changed = true
        }
        if (lp.marginStart != targetMarginStart) {
            lp.marginStart = targetMarginStart
            changed = true
        }
        if (changed) {
            card.layoutParams = lp
        }
    }
}
