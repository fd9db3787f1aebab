/*
 * Hosts the settings screen in a bare FrameLayout and carries out what the settings fragment asks
 * for: a language dialog, a region page stacked on top as a back-stack entry, and the feedback web
 * page. The settings fragment is added only on a fresh start and is found again by its tag after
 * that, so each helper does nothing when the fragment is missing. When started with pageFrom
 * "firstopen", the region page opens right after setup. closeSettings reads the region page's
 * pageFrom to choose between finishing and returning focus to the region item.
 */
package com.transsion.subroom.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.viewbinding.ViewBinding
import com.therouter.TheRouter
import com.transsion.baselib.locale.LocaleManager
import com.transsion.baseui.activity.BaseActivity
import com.transsion.subroom.R
import com.transsion.subroom.config.LanguageSwitchConfig
import com.transsion.subroom.config.SubroomConfig
import com.transsion.subroom.fragment.RegionSwitchFragment
import com.transsion.subroom.fragment.SettingsFragment
import java.util.Locale

/**
 * 设置页宿主（路由 /main/setting）：承载 [SettingsFragment]，并按其请求打开语言选择、地区切换和意见反馈页面。
 */
class SettingsActivity : BaseActivity<ViewBinding>() {

    /**
     * Tags for finding the two fragments again after a rebuild; TAG_REGION also names the region
     * page's back-stack entry.
     */
    companion object {
        private const val TAG_SETTINGS = "SettingsFragment"
        private const val TAG_REGION = "RegionSwitchFragment"

        /** App languages offered on the language page; "" follows the system language. */
        private val LANGUAGES = listOf("") + RegionSwitchFragment.SUPPORTED_LANGUAGES
    }

    override fun createViewBinding(): ViewBinding {
        // The container gets R.id.container so the fragment transactions below can target it.
        val container = FrameLayout(this).apply { id = R.id.container }
        return ViewBinding { container }
    }

    override fun onCreateExtra(savedInstanceState: Bundle?) {
        // Runs only on a fresh start: after a rebuild, including recreate() after a language pick,
        // the fragment manager restores the fragments itself, and adding here as well would stack
        // a second settings fragment.
        if (savedInstanceState == null) {
            // commitNow makes the fragment findable by its tag at once, which the posted
            // first-open call and the back callback depend on.
            supportFragmentManager.beginTransaction()
                .add(R.id.container, SettingsFragment.newInstance(), TAG_SETTINGS)
                .commitNow()
            // Opened from the first start's region notice: the region page opens once the settings show.
            if (intent.getStringExtra("pageFrom") == "firstopen") {
                // Posting delays the call until this setup has returned and the fragment is in
                // place.
                window.decorView.post { settingsFragment()?.openRegionPageFromFirstOpen() }
            }
        }
        // The region page registers its own back callback on top of this one while it is shown.
        onBackPressedDispatcher.addCallback(this) {
            // finish() runs only when the left side is null, for example when no settings fragment
            // is found.
            settingsFragment()?.onBackPressInFragment() ?: finish()
        }
    }

    /**
     * Null when the fragment is missing or of another type; callers then skip their work.
     */
    private fun settingsFragment() = supportFragmentManager.findFragmentByTag(TAG_SETTINGS) as? SettingsFragment

    /** The language page: a list of the app languages; a new pick is stored and the page reloads. */
    fun openLanguagePage() {
        // The stored tag, which is "" when following the system; it chooses the checked row below.
        val current = LocaleManager.getLocale().tag
        // Each tag is shown in its own language, for example "fr" as "français"; the empty tag
        // shows the automatic label.
        val names = LANGUAGES.map { tag ->
            if (tag.isEmpty()) getString(R.string.tv_settings_language_auto)
            else Locale.forLanguageTag(tag).let { it.getDisplayName(it) }
        }
        // indexOf gives -1 for a stored tag that is not in the list, and coerceAtLeast(0) then
        // checks the automatic row.
        AlertDialog.Builder(this)
            .setTitle(R.string.tv_label_settings_language)
            .setSingleChoiceItems(names.toTypedArray(), LANGUAGES.indexOf(current).coerceAtLeast(0)) { dialog, which ->
                dialog.dismiss()
                // Picking the current language only closes the dialog; any other pick saves the
                // locale, marks the home screen for a refresh, and reloads this screen in the new
                // language.
                if (LANGUAGES[which] != current) {
                    LocaleManager.setLocale(LANGUAGES[which])
                    LanguageSwitchConfig.markLanguageChanged()
                    recreate()
                }
            }
            .show()
    }

    /** Slides the region page in over the settings; its pick comes back as a fragment result. */
    fun openRegionPage(selectedRegionIso: String, pageFrom: String) {
        // Keeps to a single region page, for example when a second key press arrives before the
        // first commit has run.
        if (supportFragmentManager.findFragmentByTag(TAG_REGION) != null) return
        // The back-stack entry lets BACK pop the region page and show the settings again.
        supportFragmentManager.beginTransaction()
            .add(R.id.container, RegionSwitchFragment.newInstance(selectedRegionIso, pageFrom), TAG_REGION)
            .addToBackStack(TAG_REGION)
            .commit()
    }

    /** The feedback page: the H5 feedback form in the web page. */
    fun openFeedbackPage() {
        // Routes to the web page with the feedback title and a URL built by SubroomConfig.h5Url.
        TheRouter.build("/main/webview")
            .withString("webTitle", getString(R.string.tv_label_settings_feedback))
            .withString("webUrl", SubroomConfig.h5Url("spa/html/feedback.html"))
            .navigation(this)
    }

    /**
     * Called as the region page closes: a region page opened on the first start closes the settings
     * too; one opened from the settings returns to the region item.
     */
    fun closeSettings() {
        // Reads pageFrom while the region page still exists; if no region page is found, the
        // comparison is false and the settings get focus back.
        if ((supportFragmentManager.findFragmentByTag(TAG_REGION) as? RegionSwitchFragment)?.getPageFrom() == "firstopen") {
            finish()
        } else {
            settingsFragment()?.focusRegionItem()
        }
    }
}
