/*
 * Stores the app language tag in LaunchPrefs and turns it into a Locale, its own display name, or
 * a configured Context. Getters read the store afresh, so a setLocale shows in the next read.
 */
package com.transsion.baselib.locale

import android.content.Context
import android.content.res.Configuration
import com.transsion.baselib.report.launch.LaunchPrefs
import java.util.Locale

/**
 * The app language chosen in settings, kept under "k_language_short_name" (a BCP-47 tag such as
 * "fr" or "pt-BR"; empty = follow the system). Activities wrap their context with it.
 */
object LocaleManager {
    const val KEY_LANGUAGE = "k_language_short_name"

    /** The chosen language; [tag] is empty when the app follows the system language. */
    data class AppLocale(val tag: String)

    /**
     * Returns the object itself, so every caller shares one state.
     */
    @JvmStatic
    fun getInstance(): LocaleManager = this

    fun getLocale(): AppLocale = AppLocale(LaunchPrefs.getPrefs().getString(KEY_LANGUAGE, null)?.trim().orEmpty())

    fun setLocale(tag: String?) {
        // Null and blank tags are saved as "", which getLocale reads back as following the system.
        LaunchPrefs.getPrefs().putString(KEY_LANGUAGE, tag?.trim().orEmpty())
    }

    /** The chosen language as a Locale, or null when following the system. */
    fun getLanguageLocale(): Locale? = getLocale().tag.takeIf { it.isNotEmpty() }?.let { Locale.forLanguageTag(it) }

    /** The chosen language's own name (e.g. "français"), or null when following the system. */
    fun getLanguageDisplayName(): String? = getLanguageLocale()?.let { it.getDisplayName(it) }

    /** A context whose resources use [tag]; an empty tag leaves the context as it is. */
    fun wrapContext(context: Context, tag: String?): Context {
        if (tag.isNullOrBlank()) return context
        val locale = Locale.forLanguageTag(tag)
        // Copied from the current configuration so only locale and layout direction change;
        // setting the direction makes right-to-left tags such as "ar" mirror the layout.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }
}
