/*
 * Checks the VIP pay page against the test backend: the plans and prices, a per-plan order QR,
 * polling, a paid order turning the page premium, the login dialog, the logout confirmation and
 * the once-only protect-login dialog. open sets the shown-once flag, starts the page through
 * VipTracker and builds the started activity. fragment, binding and state are getters, so every
 * read goes through the activity open built last. openWithOrder waits until the view model is
 * polling and the QR decodes, then returns the order id from the QR text; the order tests pass it
 * to markPaid and compare against it.
 */
package com.transsion.tvui.fragment

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.galviza.loginapi.bean.UserInfo
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.transsion.baselib.report.launch.LaunchPrefs
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvui.activity.VipPayActivity
import com.transsion.tvui.constants.VipPayPageFrom
import com.transsion.tvui.dialog.TvQrLoginDialogFragment
import com.transsion.tvui.dialog.TvQrLoginLauncher
import com.transsion.tvui.viewmodel.VipPayViewModel
import login.LoginService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vip.VipTracker
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class VipPayFragmentTest {
    /**
     * Started when each test instance is made; its baseUrl and markPaid are used by the order
     * tests.
     */
    private val server = TestBackend.start()
    private lateinit var activity: VipPayActivity
    private val fragment get() = activity.supportFragmentManager.findFragmentByTag("VipPayFragment") as VipPayFragment
    private val binding get() = fragment.getBinding()!!
    /**
     * ViewModelProvider on the fragment returns the fragment's existing VipPayViewModel, so this
     * reads the page's live state.
     */
    private val state get() = ViewModelProvider(fragment)[VipPayViewModel::class.java].uiState.value

    @After
    fun logOut() = LoginService.logout()

    /** Opens the page as the app does (route with extras); [protectShown] sets whether the once-only dialog was shown before. */
    private fun open(protectShown: Boolean? = true) {
        // null leaves the stored flag as an earlier open left it, which the once-only test relies
        // on.
        protectShown?.let { LaunchPrefs.getPrefs().putBoolean("tv_vip_pay_protect_login_dialog_shown_once", it) }
        VipTracker.openPayPage(VipPayPageFrom.HOME_ICON, "subject1")
        // VipTracker started the page as the home icon would, and Robolectric hands back that
        // recorded intent.
        activity = Robolectric.buildActivity(VipPayActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        // The monthly card becoming visible shows that the plans have loaded.
        waitFor(100) { binding.skuMonthlyCard.visibility == View.VISIBLE }
    }

    /** What a phone reads from the page's QR code: the order's payment page. */
    private fun qrText(): String {
        val bitmap = (binding.vipQrImage.drawable as BitmapDrawable).bitmap
        // getPixels fills the array row by row with a stride of width, the layout
        // RGBLuminanceSource expects.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // decode throws when no QR is found, which openWithOrder relies on, through runCatching,
        // while the image is not ready.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    private fun openWithOrder(): String {
        open()
        // the state is ahead of the page: wait until the page shows the order's code too
        waitFor(100) { state.polling && runCatching { qrText() }.isSuccess }
        // The order id is the last path segment of the payment page URL.
        return qrText().substringAfterLast('/')
    }

    @Test
    fun showsTheBackendsThreePlans() {
        open()
        assertEquals(listOf("1 Month", "3 Months", "12 Months"), listOf(binding.tvMonthlyTitle, binding.tvQuarterlyTitle, binding.tvYearlyTitle).map { it.text.toString() })
        assertEquals(listOf("$4.99", "$12.99", "$39.99"), listOf(binding.tvMonthlyPrice, binding.tvQuarterlyPrice, binding.tvYearlyPrice).map { it.text.toString() })
    }

    @Test
    fun anotherPlanShowsItsOwnQrAndAmount() {
        val first = openWithOrder()
        binding.skuQuarterlyCard.requestFocus()
        // Focusing another plan card replaces the order. The test waits for a new id, then checks
        // that the QR still points at the backend and shows that plan's price.
        waitFor(100) { state.polling && qrText().substringAfterLast('/') != first }
        assertTrue(qrText().startsWith(server.baseUrl))
        assertEquals("$12.99", binding.vipQrAmount.text.toString())
    }

    @Test
    fun pollingKeepsAnUnpaidOrder() {
        val order = openWithOrder()
        // Ten seconds of looper time, with real sleeps so backend replies can arrive; the unpaid
        // order must stay the same throughout.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
        }
        assertTrue(state.polling)
        assertEquals(order, qrText().substringAfterLast('/'))
    }

    @Test
    fun aPaidOrderMakesThePagePremium() {
        // Starts as a non-member, so becoming premium can only come from the paid order.
        TvServiceLocator.setVipState(false)
        server.markPaid(openWithOrder())
        waitFor(500) { TvServiceLocator.isVip() && binding.vipPlanTagPremiumGuest.visibility == View.VISIBLE }
        assertEquals("Premium", binding.vipPlanTagPremiumGuestText.text.toString())
        assertEquals("Renew Premium", binding.vipPayTitle.text.toString())
    }

    @Test
    fun loginOpensTheQrDialog() {
        open()
        binding.btnVipLogin.performClick()
        // The dialog is a child of the pay fragment, registered under the launcher's tag.
        val dialog = fragment.childFragmentManager.findFragmentByTag(TvQrLoginLauncher.TAG) as TvQrLoginDialogFragment
        waitFor(100) { dialog.requireView().findViewById<View>(com.transsion.tvui.R.id.tvQrLoginLoadingText).visibility == View.GONE }
        assertTrue(dialog.requireDialog().isShowing)
    }

    @Test
    fun signInClosesTheDialogAndLogoutAsksFirst() {
        open()
        binding.btnVipLogin.performClick()
        // Saves a user as a finished QR sign-in would. The page must then close the dialog and
        // show the nickname.
        LoginService.saveUserInfo(UserInfo().apply { userId = "u42"; nickname = "Ann"; userType = 1 })
        waitFor(100) { fragment.childFragmentManager.findFragmentByTag(TvQrLoginLauncher.TAG) == null }
        assertEquals("Ann", binding.vipUserName.text.toString())
        assertEquals("Log out", binding.btnVipLogin.text.toString())

        // While logged in, the same button asks first: the logout dialog shows, and the user stays
        // logged in until confirming.
        binding.btnVipLogin.performClick()
        waitFor(100) { binding.vipLogoutDialog.visibility == View.VISIBLE }
        assertTrue(LoginService.isLogin())
        binding.btnLogoutConfirm.performClick()
        waitFor(100) { binding.vipLogoutDialog.visibility == View.GONE }
        assertFalse(LoginService.isLogin())
        assertEquals("Log in", binding.btnVipLogin.text.toString())
    }

    @Test
    fun protectLoginDialogShowsOnlyOnce() {
        open(protectShown = false)
        assertEquals(View.VISIBLE, binding.vipProtectLoginDialog.visibility)
        binding.btnProtectLater.performClick()
        assertEquals(View.GONE, binding.vipProtectLoginDialog.visibility)
        // The second open passes null so the stored flag is not reset, and the dialog must stay
        // hidden.
        open(protectShown = null)
        assertEquals(View.GONE, binding.vipProtectLoginDialog.visibility)
    }
}
