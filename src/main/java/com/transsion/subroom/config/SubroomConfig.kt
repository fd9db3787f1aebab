/*
 * Stores the region picked in settings, builds the region page's report config, and builds H5 page
 * URLs from a base chosen by system property.
 */
package com.transsion.subroom.config

import app.pagelog.LogViewConfig
import com.transsion.baselib.report.launch.LaunchPrefs
import network.ServiceGenerator

/**
 * 设置模块的配置：所选地区、地区页的上报配置，以及设置页打开的 H5 页面地址。
 */
object SubroomConfig {
    private const val KEY_REGION = "k_tv_selected_region"

    /**
     * Base of the H5 pages (privacy policy, feedback): the system property "tv.h5.baseUrl", else
     * the backend's base URL, so the pages are served from this machine.
     */
    private const val H5_BASE_URL_PROPERTY = "tv.h5.baseUrl"

    /** Stores the region picked on the region page (its name, or its ISO code when it has none). */
    fun setRegion(region: String) {
        LaunchPrefs.getPrefs().putString(KEY_REGION, region)
    }

    /** The region page's report config; [pageFrom] is "firstopen" or "settings". */
    fun createLogViewConfig(pageFrom: String): LogViewConfig =
        LogViewConfig("region_switch").apply { fromPage = pageFrom }

    /** The URL of the H5 page at [path] (e.g. "spa/html/privacy-policy.html"). */
    fun h5Url(path: String): String {
        // Order of fallback: the H5 property, then the backend base URL property, then
        // ServiceGenerator's default.
        val base = System.getProperty(H5_BASE_URL_PROPERTY)
            ?: System.getProperty(ServiceGenerator.BASE_URL_PROPERTY, ServiceGenerator.DEFAULT_BASE_URL)
        // Trailing slashes are trimmed so that exactly one slash joins them: "base/" with
        // "spa/x.html" gives "base/spa/x.html".
        return base.trimEnd('/') + "/" + path
    }
}
