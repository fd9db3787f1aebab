package com.transsion.subroom.viewmodel

import com.galviza.loginapi.bean.UserInfo
import com.transsion.tvdata.TestBackend
import com.transsion.tvdata.waitFor
import com.transsion.tvdata.TvServiceLocator
import login.LoginService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsMembershipViewModelTest {

    @After
    fun tearDown() {
        LoginService.logout()
        TvServiceLocator.setVipState(false)
    }

    @Test
    fun visitorCardThenTransferDialogWhenPremiumVisitorLogsIn() {
        TestBackend.start()
        val vm = SettingsMembershipViewModel()
        val state = vm.getUiStateLiveData()
        vm.refreshMembershipState()
        waitFor { state.value!!.accountId.isNotEmpty() }
        assertEquals("visitor", state.value!!.accountId)
        assertFalse(state.value!!.isLogin || state.value!!.showTransferDialog)

        // a visitor with Premium starts the QR login; the login lands
        TvServiceLocator.setVipState(true)
        vm.markTransferCheckBeforeLogin()
        LoginService.saveUserInfo(UserInfo().apply { userId = "u1"; userType = 1 })
        vm.refreshMembershipState()
        waitFor { state.value!!.isLogin }
        assertTrue(state.value!!.showTransferDialog)

        // "Skip" hides it
        vm.confirmTransferToCurrentAccount(false)
        assertFalse(state.value!!.showTransferDialog)
    }
}
