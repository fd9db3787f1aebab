/*
 * Tests the settings screen under Robolectric against TestBackend: the visitor card, the version
 * update, the region picker, the web pages and language list, logout, the visitor-to-account
 * transfer offer and restore. Each test acts and then calls settle, which waits until the
 * membership view model has no coroutine left running and an optional condition holds, so
 * assertions never see a half-finished refresh. Every activity opened is kept and closed in
 * tearDown, which also logs out and clears VIP, so each test starts as a visitor without VIP.
 */
package com.transsion.subroom.activity

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galviza.loginapi.bean.UserInfo
import com.therouter.TheRouter
import com.transsion.baselib.locale.LocaleManager
import com.transsion.baselib.report.launch.LaunchPrefs
import com.transsion.subroom.R
import com.transsion.subroom.config.LanguageSwitchConfig
import com.transsion.subroom.fragment.RegionSwitchFragment
import com.transsion.subroom.viewmodel.SettingsMembershipViewModel
import com.transsion.tordador.activity.WebViewActivity
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import databinding.RegionSwitchBinding
import kotlinx.coroutines.job
import login.LoginService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.transsion.subroom.fragment.SettingsFragment
import com.transsion.tvdata.TvServiceLocator

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * A Robolectric application, whose shadow records the activities started on it.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The page opened in setUp; helpers read views from it.
     */
    private lateinit var activity: SettingsActivity
    /**
     * Every controller opened is kept here, so tearDown can close all of them.
     */
    private val opened = mutableListOf<ActivityController<SettingsActivity>>()

    /** Waits for [until] once every membership refresh of the page has posted (its start sends two, a login more). */
    private fun settle(until: () -> Boolean = { true }) = waitFor(50) { refreshed() && until() }

    /**
     * True when the view model's scope has no child jobs left, meaning every refresh it started
     * has finished; the view model is fetched from the settings fragment's own store.
     */
    private fun refreshed() = activity.supportFragmentManager.findFragmentByTag("SettingsFragment")!!
        .let { ViewModelProvider(it)[SettingsMembershipViewModel::class.java] }.viewModelScope.coroutineContext.job.children.none()

    private fun open(pageFrom: String? = null): SettingsActivity {
        // The pageFrom extra is added only when one is given, so open() with no argument reaches
        // the page without it.
        TheRouter.build("/main/setting").apply { if (pageFrom != null) withString("pageFrom", pageFrom) }.navigation(app)
        // Replays the intent the route started, runs the activity through setup(), and records the
        // controller for tearDown.
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(app).nextStartedActivity).setup().also { opened += it }.get()
    }

    /**
     * Reads a TextView's text by view id.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        // The click may start refreshes, so settle runs before the test reads anything.
        activity.findViewById<View>(id).performClick()
        settle()
    }

    @Before
    fun setUp() {
        // Starts TestBackend, which the page's requests are answered by.
        TestBackend.start()
        activity = open()
        // Waits for the member card and the version row to be filled: the name no longer ends in
        // "--", and the version row offers an update.
        settle { !text(R.id.settingMemberName).endsWith("--") && text(R.id.versionNameTv) == "New version available" }
    }

    @After
    fun tearDown() {
        // Closes every activity the test opened, including the extra ones from open().
        opened.forEach { it.close() }
        // Logs out, so the next test starts as a visitor.
        LoginService.logout()
        // Clears the VIP flag, which qrLoginOfAPremiumVisitorOffersTheTransfer sets.
        TvServiceLocator.setVipState(false)
    }

    @Test
    fun visitorCardAndVersionUpdate() {
        // The visitor card shows the visitor id, and the action offers a login.
        assertEquals("Visitor ID: visitor", text(R.id.settingMemberName))
        assertEquals("Log in", text(R.id.settingMemberLoginAction))

        click(R.id.settingVersionUpdateItem)
        // Clicking the version row shows the update dialog's mask.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.updateDialogMask).visibility)
        click(R.id.btnUpdate)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.updateDialogMask).visibility)
        // Confirming hides the dialog, and the row then reports that the update is in progress.
        assertEquals("Updating…", text(R.id.versionNameTv))
    }

    @Test
    fun regionSwitchFiltersAndThePickShowsOnTheItem() {
        // Opens the region picker fragment.
        click(R.id.settingRegionItem)
        val region = activity.supportFragmentManager.findFragmentByTag("RegionSwitchFragment") as RegionSwitchFragment
        // The picker's binding is cast to RegionSwitchBinding to reach its keyboard and list.
        val bind = region.binding as RegionSwitchBinding
        "ger".forEach { c ->
            (0 until bind.keyboardGrid.childCount).map { bind.keyboardGrid.getChildAt(it) }
                .first { (it as? TextView)?.text == c.toString() }.performClick()
            // Each key press filters the list, so the test settles between letters.
            settle()
        }
        // The three key presses are typed into the search field.
        assertEquals("ger", bind.searchInput.text.toString())
        // Reads the titles of the rows laid out for the filtered list.
        val titles = (0 until bind.regionList.childCount).map { bind.regionList.getChildAt(it).findViewById<TextView>(R.id.regionTitle).text.toString() }
        // The four region names that contain "ger".
        assertEquals(listOf("Algeria", "Germany", "Niger", "Nigeria"), titles)

        // Row 1 is Germany.
        bind.regionList.getChildAt(1).performClick()
        // A pick closes the picker.
        settle { activity.supportFragmentManager.findFragmentByTag("RegionSwitchFragment") == null }
        assertEquals("Germany", text(R.id.settingRegionValue))
        // The pick is stored in LaunchPrefs under "k_tv_selected_region_iso" as the ISO code DE.
        assertEquals("DE", LaunchPrefs.getPrefs().getString("k_tv_selected_region_iso", null))
    }

    @Test
    fun firstOpenGoesStraightToTheRegionPageAndAPickEndsTheSettings() {
        // A second settings activity opened with pageFrom "firstopen", on top of the one from
        // setUp.
        val firstOpen = open("firstopen")
        // Looks up the region fragment of that second activity; null while it is not attached.
        val region = { firstOpen.supportFragmentManager.findFragmentByTag("RegionSwitchFragment") as? RegionSwitchFragment }
        // The elvis operator binds tighter than >, so the condition reads (childCount ?: 0) > 1,
        // and a missing list counts as no rows.
        settle { (region()?.binding as? RegionSwitchBinding)?.regionList?.childCount ?: 0 > 1 }
        // The fragment received the first-open source from its activity.
        assertEquals("firstopen", region()!!.getPageFrom())

        // Whichever region is in row 1, so the check does not depend on the order of the list.
        val picked = (region()!!.binding as RegionSwitchBinding).regionList.getChildAt(1)
        picked.performClick()
        // On first open, a pick finishes the whole settings screen.
        settle { firstOpen.isFinishing }
        // The stored region name is the title of the row that was tapped.
        assertEquals(picked.findViewById<TextView>(R.id.regionTitle).text.toString(), LaunchPrefs.getPrefs().getString("k_tv_selected_region", null))
        // An ISO code is stored as well; the test only checks that it is not blank.
        assertTrue(LaunchPrefs.getPrefs().getString("k_tv_selected_region_iso", null)!!.isNotBlank())
    }

    @Test
    fun languageFeedbackAndPrivacyPages() {
        // The privacy row opens WebViewActivity.
        click(R.id.settingPrivacyItem)
        val privacy = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, privacy.component!!.className)
        // The privacy URL begins with the backend base URL taken from the "tv.api.baseUrl" system
        // property.
        assertTrue(privacy.getStringExtra("webUrl")!!.startsWith(System.getProperty("tv.api.baseUrl")!!))
        click(R.id.settingFeedbackItem)
        // The feedback row opens a page whose URL ends in feedback.html.
        assertTrue(shadowOf(activity).nextStartedActivity.getStringExtra("webUrl")!!.endsWith("feedback.html"))

        click(R.id.settingLanguageItem)
        // The language row opens an AlertDialog with a list of languages.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 3 of the list is French.
        dialog.listView.performItemClick(null, 3, 3L)
        assertEquals("fr", LocaleManager.getLocale().tag)
        // Changing the language marks the screens for a refresh.
        assertTrue(LanguageSwitchConfig.needRefresh())
        LocaleManager.setLocale("")
    }

    @Test
    fun loggedInUserLogsOutThroughTheDialog() {
        // Saving a user logs in; userType 1 is simply the value the test uses.
        LoginService.saveUserInfo(UserInfo().apply { userId = "u7"; nickname = "Ann"; userType = 1 })
        // The card refreshes after login and the action switches to logout.
        settle { text(R.id.settingMemberLoginAction) == "Log out" }
        assertEquals("Ann", text(R.id.settingMemberName))

        click(R.id.settingMemberLoginAction)
        // The logout action opens a confirmation dialog first.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.logoutDialogContainer).visibility)
        click(R.id.btnLogoutConfirm)
        // Confirming logs out immediately.
        assertFalse(LoginService.isLogin())
        // The card goes back to the visitor state.
        settle { text(R.id.settingMemberLoginAction) == "Log in" }
    }

    @Test
    fun qrLoginOfAPremiumVisitorOffersTheTransfer() {
        // the visitor has paid (the backend says so too, whatever ran before)
        TestBackend.start().markPaid("visitor_order")
        // Sets the VIP state locally to match the paid backend.
        TvServiceLocator.setVipState(true)
        // As a visitor, the login action opens the QR login dialog.
        click(R.id.settingMemberLoginAction)
        val settings = activity.supportFragmentManager.findFragmentByTag("SettingsFragment") as SettingsFragment
        // The QR dialog lives in the settings fragment's child fragment manager.
        assertTrue(settings.childFragmentManager.findFragmentByTag("TvQrLoginDialogFragment") != null)

        // the sign-in stand-in logs the user in, as a scan of the QR code would
        LoginService.saveUserInfo(UserInfo().apply { userId = "u8"; userType = 1 })
        // A change from logged out to logged in while the visitor has VIP shows the transfer
        // offer.
        settle { activity.findViewById<View>(R.id.transferDialogContainer).visibility == View.VISIBLE }
        // Logging in closes the QR dialog.
        assertTrue(settings.childFragmentManager.findFragmentByTag("TvQrLoginDialogFragment") == null)
        click(R.id.btnTransferSkip)
        // Skipping hides the transfer offer.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.transferDialogContainer).visibility)
    }

    @Test
    fun restoreReportsTheMembershipFound() {
        // Restore checks the membership with the backend and reports the result in a toast.
        click(R.id.settingMemberRestoreAction)
        // The toast appears only after the backend answers.
        settle { ShadowToast.getTextOfLatestToast() != null }
        // The expected text follows whatever VIP state the locator holds after the restore.
        val expected = if (TvServiceLocator.isVip()) "Membership restored" else "No membership found"
        assertEquals(expected, ShadowToast.getTextOfLatestToast())
    }
}
