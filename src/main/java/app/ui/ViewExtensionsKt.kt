/*
 * Decides right-to-left layout from a stored language code combined with the system locale, and
 * adds small extensions that set or test a View's visibility.
 */
package app.ui

import android.os.Build
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.Utils
import com.transsion.baselib.report.launch.LaunchPrefs
import java.util.Locale

/**
 * 根据当前语种判断是否为从右到左布局
 */
fun isRtlLayout(): Boolean {
    val translocaleConfigKey = "k_language_short_name"
    val siteLanguage: String? = LaunchPrefs.getPrefs().getString(translocaleConfigKey, null)
    // From API 24 the first entry of the configuration's locale list is used.
    val defaultLocale: Locale = if (Build.VERSION.SDK_INT >= 24) {
        Utils.getApp().resources.configuration.locales.get(0)
    } else {
        @Suppress("DEPRECATION")
        Utils.getApp().resources.configuration.locale
    }
    val defaultLanguage: String? = defaultLocale.language
    // The stored language replaces the system language only when it is non-empty and differs,
    // keeping the system country. Example: system ar-EG with stored "en" gives en-EG, which is
    // left-to-right.
    val currentLocale: Locale? = if (defaultLanguage != siteLanguage && (siteLanguage != null && siteLanguage.length > 0)) {
        Locale(siteLanguage, defaultLocale.country)
    } else {
        defaultLocale
    }
    return TextUtils.getLayoutDirectionFromLocale(currentLocale) == View.LAYOUT_DIRECTION_RTL
}

/**
 * 隐藏View
 */
fun View.hide() {
    // GONE removes the view from layout, unlike makeInvisible, which keeps its space.
    visibility = View.GONE
}

/**
 * 置View透明不可见
 */
fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}
