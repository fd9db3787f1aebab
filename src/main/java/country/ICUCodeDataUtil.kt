package country

import android.content.Context
import com.galviza.loginapi.bean.Country
import com.google.i18n.phonenumbers.PhoneNumberUtil

/** 根据国际格式的手机号（如 "+2348012345678"）识别所属国家。 */
object ICUCodeDataUtil {

    /** The country of [phone] (with its leading "+"), or null when it has no known calling code. */
    @JvmStatic
    fun queryCountryByPhone(context: Context, phone: String): Country? {
        val util = PhoneNumberUtil.getInstance()
        val number = runCatching { util.parse(phone, "ZZ") }.getOrNull() ?: return null
        val iso = util.getRegionCodeForNumber(number) ?: util.getRegionCodeForCountryCode(number.countryCode)
        return CountrySpManager.getInstance().getCountryList(context)?.firstOrNull { it.iso == iso }
    }
}
