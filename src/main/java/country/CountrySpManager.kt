package country

import android.content.Context
import com.galviza.loginapi.bean.Country
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * 手机号登录的国家列表：libphonenumber 支持的全部地区及其国际区号，按英文国名排序。
 * The list has no mobile country codes (MCC), so a SIM lookup by MCC finds none.
 */
class CountrySpManager private constructor() {

    private val countries: ArrayList<Country> by lazy {
        val util = PhoneNumberUtil.getInstance()
        util.supportedRegions
            .map { iso -> Country(util.getCountryCodeForRegion(iso).toString(), iso, Locale("", iso).getDisplayCountry(Locale.ENGLISH)) }
            .sortedBy { it.name }
            .toCollection(ArrayList())
    }

    @Suppress("UNUSED_PARAMETER")
    fun getCountryList(context: Context): ArrayList<Country>? = countries

    companion object {
        private val shared by lazy { CountrySpManager() }

        @JvmStatic
        fun getInstance(): CountrySpManager = shared
    }
}
