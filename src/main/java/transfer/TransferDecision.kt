package transfer

/**
 * 访客会员转入账号弹窗的判定规则：只有访客身上有会员权益时才有可转的内容，且只在登录态下弹出。
 * The account's own Premium does not block it: the visitor's time is added to the account.
 */
object TransferDecision {

    /** Keeps a showing dialog on a refresh while the user stays logged in with visitor Premium to move. */
    @Suppress("UNUSED_PARAMETER")
    fun shouldKeepTransferDialog(
        transferDialogShowing: Boolean,
        isLoggedIn: Boolean,
        visitorPremiumActive: Boolean,
        accountPremiumActive: Boolean
    ): Boolean = transferDialogShowing && isLoggedIn && visitorPremiumActive

    /** Shows the dialog on the step from logged out to logged in when the visitor had Premium. */
    @Suppress("UNUSED_PARAMETER")
    fun shouldShowTransferDialogOnLogin(
        previousLoggedIn: Boolean,
        isLoggedIn: Boolean,
        visitorPremiumActive: Boolean,
        accountPremiumActive: Boolean
    ): Boolean = !previousLoggedIn && isLoggedIn && visitorPremiumActive
}
