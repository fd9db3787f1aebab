/*
 * Checks that the phone-login view model splits a full international number into a country and a
 * national number, and that a sign-in request fails with a fixed error message.
 */
package com.galviza.login.phone

import com.transsion.tvdata.waitFor
import com.galviza.login.phone.bean.LoginSmsCodeRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginPhoneViewModelTest {

    @Test
    fun phoneNumberNamesItsCountryAndSignInStaysUnavailable() {
        // Built directly with the Robolectric application; no activity is involved.
        val vm = LoginPhoneViewModel(RuntimeEnvironment.getApplication())
        // Country detection is asynchronous, hence the wait below.
        vm.checkPhoneNum("+2348012345678")
        waitFor { vm.country.value != null }
        // The +234 prefix resolves to Nigeria, whose ISO code is NG.
        assertEquals("NG", vm.country.value!!.iso)
        // With the country code removed, 8012345678 remains as the national number.
        assertEquals("8012345678", vm.phoneNum.value)

        // An empty request is enough, because sign-in fails before anything from the request is
        // used.
        vm.requestPhoneExist(LoginSmsCodeRequest())
        assertEquals("Login is unavailable", vm.phoneNumError.value)
        // The existence answer stays unset when the request fails.
        assertNull(vm.phoneExist.value)
    }
}
