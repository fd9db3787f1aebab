/*
 * Holds the state of a phone-number login screen as LiveData that a view observes: the chosen
 * country, the local part of a typed number, and the outcome of each login step. A country is
 * found either from the first three digits of the SIM operator code, matched against the stored
 * country list, or from the calling code at the start of a typed number. Both lookups run on the
 * IO dispatcher and publish with postValue. Each request method clears its result for a null body;
 * otherwise it shows a toast and clears its result, and most also set a message.
 */
package com.galviza.login.phone

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galviza.login.phone.bean.LoginCheckPhoneExistResult
import com.galviza.login.phone.bean.LoginSmsCodeRequest
import com.galviza.loginapi.bean.Country
import com.galviza.loginapi.bean.UserInfo
import country.CountrySpManager
import country.ICUCodeDataUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.toast.ToastUtils

class LoginPhoneViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Written only through the private fields, so observers get read-only views through the
     * getters below.
     */
    private val countryLive = MutableLiveData<Country?>()
    private val phoneNumLive = MutableLiveData<String?>()
    private val smsRequestLive = MutableLiveData<LoginSmsCodeRequest?>()
    private val phoneExistLive = MutableLiveData<LoginCheckPhoneExistResult?>()
    private val userInfoLive = MutableLiveData<UserInfo?>()
    private val errorLive = MutableLiveData<String?>()
    private val loginEnabledLive = MutableLiveData<Boolean?>()
    private val resetUserInfoLive = MutableLiveData<UserInfo?>()
    private val phoneNumErrorLive = MutableLiveData<String?>()

    val country: LiveData<Country?>
        get() = countryLive

    val phoneNum: LiveData<String?>
        get() = phoneNumLive

    val smsRequest: LiveData<LoginSmsCodeRequest?>
        get() = smsRequestLive

    val userInfo: LiveData<UserInfo?>
        get() = userInfoLive


    val error: LiveData<String?>
        get() = errorLive

    val loginEnabled: LiveData<Boolean?>
        get() = loginEnabledLive

    val resetUserInfo: LiveData<UserInfo?>
        get() = resetUserInfoLive

    val phoneNumError: LiveData<String?>
        get() = phoneNumErrorLive

    val phoneExist: LiveData<LoginCheckPhoneExistResult?>
        get() = phoneExistLive

    fun requestPhoneExist(requestBody: LoginSmsCodeRequest?) {
        if (requestBody == null) {
            phoneExistLive.value = null
            return
        }
        // A non-null body still yields a null result, with the message sent to phoneNumError
        // rather than error.
        showUnavailable()
        phoneNumErrorLive.value = "Login is unavailable"
        phoneExistLive.value = null
    }

    fun loadCountryFromSim() {
        val manager = getApplication<Application>().getSystemService(Context.TELEPHONY_SERVICE)
        // Without a TelephonyManager the country is cleared at once on the calling thread, while
        // the SIM path posts later and may also post null.
        if (manager is TelephonyManager) {
            val mcc = manager.simOperator
            viewModelScope.launch(Dispatchers.IO) {
                var c = findCountryByMcc(mcc)
                countryLive.postValue(c)
            }
        } else {
            countryLive.value = null
        }
    }

    // Searches the stored country list from the end for the first three digits of the operator code
    private fun findCountryByMcc(spCode: String?): Country? {
        // An operator code such as "310260" gives the MCC "310"; anything shorter than three
        // characters has no MCC.
        if (spCode == null || spCode.length < 3) {
            return null
        }
        val mcc = spCode.substring(0, 3)
        val countries: ArrayList<Country>? = CountrySpManager.getInstance().getCountryList(getApplication<Application>())
        if (countries != null && !countries.isEmpty()) {
            // The iterator starts past the last element, so the scan runs backwards and the last
            // entry in the list with that MCC wins.
            val iterator = countries.listIterator(countries.size)
            var c: Country
            do {
                // Checking before previous() makes a list with no match return null instead of
                // throwing.
                if (!iterator.hasPrevious()) {
                    return null
                }
                c = iterator.previous()
            } while (mcc != c.mcc)
            return c
        } else {
            return null
        }
    }

    fun checkPhoneNum(phoneNum: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val c = ICUCodeDataUtil.queryCountryByPhone(getApplication<Application>(), phoneNum)
            // When no country matches, nothing is posted and the earlier number and country stay.
            if (c != null) {
                // Assumes one character comes before the calling code: "+8613800000000" with code
                // "86" starts at index 3 and posts "13800000000".
                val lastPhone = phoneNum.substring(c.code.length + 1, phoneNum.length)
                phoneNumLive.postValue(lastPhone)
                countryLive.postValue(c)
            }
        }
    }

    /**
     * @param requestBody sms code request
     * @param sendSmsType send type
     */
    fun sendSmsCode(requestBody: LoginSmsCodeRequest?, sendSmsType: Int = 1) {
        if (requestBody == null) {
            smsRequestLive.value = null
            return
        }
        showUnavailable()
        smsRequestLive.value = null

    }

    fun fetchUserInfo(request: LoginSmsCodeRequest?) {
        if (request == null) {
            userInfoLive.value = null
            return
        }
        showUnavailable()
        errorLive.value = "Login is unavailable"
        userInfoLive.value = null

    }

    /**
     * Login stays disabled whatever the request holds: null gives false silently, and any other
     * request gives false with a toast and message.
     */
    fun updateLoginEnabled(request: LoginSmsCodeRequest?) {
        if (request == null) {
            loginEnabledLive.value = false
            return
        }
        showUnavailable()
        errorLive.value = "Login is unavailable"
        loginEnabledLive.value = false

    }

    /**
     * Called by each request method with a non-null body, before it sets its result.
     */
    fun showUnavailable() {
        ToastUtils.show("Login is unavailable")
    }

    fun resetPassword(request: LoginSmsCodeRequest?, reset: Boolean) {
        if (request == null) {
            resetUserInfoLive.value = null
            return
        }
        showUnavailable()
        errorLive.value = "Login is unavailable"
        resetUserInfoLive.value = null

    }

    companion object
}
