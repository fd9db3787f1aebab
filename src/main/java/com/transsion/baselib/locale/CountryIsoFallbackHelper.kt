/*
 * Resolves a region code in three tiers, the first hit in list order winning: country candidates
 * checked against the JDK's ISO list, then a fixed language table, then the default.
 */
package com.transsion.baselib.locale

import java.util.Locale

/**
 * Picks a region ISO code when the user chose none: the first valid country of the candidates,
 * else the country a language is mainly spoken in, else "US".
 */
object CountryIsoFallbackHelper {
    private const val DEFAULT_ISO = "US"

    /** Main country of a language, for locales that carry no country. */
    private val languageCountries = mapOf(
        "en" to "US", "fr" to "FR", "es" to "ES", "pt" to "BR", "ar" to "SA", "hi" to "IN",
        "id" to "ID", "in" to "ID", "ru" to "RU", "de" to "DE", "it" to "IT", "tr" to "TR",
        "vi" to "VN", "th" to "TH", "zh" to "CN", "ja" to "JP", "ko" to "KR", "sw" to "KE",
        "ur" to "PK", "bn" to "BD", "fa" to "IR", "ms" to "MY", "fil" to "PH", "tl" to "PH"
    )
    /**
     * Built once from Locale.getISOCountries(), the two-letter upper-case codes, so membership is
     * a hash lookup and a three-letter "USA" never matches.
     */
    private val isoCountries = Locale.getISOCountries().toHashSet()

    @JvmStatic
    fun resolveCountryIso(countryCandidates: List<String?>, languageCandidates: List<String?>): String {
        countryCandidates.forEach { candidate ->
            val iso = candidate?.trim()?.uppercase(Locale.ROOT).orEmpty()
            if (iso in isoCountries) return iso
        }
        languageCandidates.forEach { candidate ->
            val language = candidate?.trim()?.lowercase(Locale.ROOT).orEmpty()
            // Only exact keys match, so a full tag such as "pt-BR" finds nothing here.
            languageCountries[language]?.let { return it }
        }
        return DEFAULT_ISO
    }
}
