/*
 * Builds a list of every ISO country code with its English name, lazily and only once; the context
 * argument is not used.
 */
package com.transsion.subroom.fragment

import android.content.Context
import java.util.Locale

/** 地区列表数据：系统已知的全部国家/地区（ISO 3166 两位代码）及其英文原名。 */
object RegionCountryDataSource {

    /** A country: [rawName] is its English name, the fallback when no localised name exists. */
    data class RegionCountry(val rawName: String, val isoCode: String)

    private val countries by lazy {
        /**
         * Each code becomes a Locale for that country, so "FR" gives "France".
         */
        Locale.getISOCountries().map { RegionCountry(Locale("", it).getDisplayCountry(Locale.ENGLISH), it) }
    }

    @Suppress("UNUSED_PARAMETER")
    fun getCountries(context: Context): List<RegionCountry> = countries
}
