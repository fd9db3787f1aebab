/*
 * Gson models of a home tab's operating rows, the top tabs and a content tab's filter groups.
 * Every property has a default, so Kotlin generates a no-argument constructor and keys missing
 * from the JSON keep those defaults. @Keep keeps the property names that the JSON mapping matches.
 * An operating row carries subjects, icons or custom data according to its type, and images reuse
 * BffImage.
 */
package com.transsion.tvdata.bean

import androidx.annotation.Keep

/** The operating rows of a home tab (banner, subject lists, filter icons, custom images). */
@Keep
data class BffOperatingListData(
    val items: List<BffOperatingItem>? = null
)

/** Kind of an operating row. */
@Keep
enum class BffZenreNiaItemType {
    /**
     * Gson matches these by constant name; a type name not listed reads as null, not as
     * TV_OPS_UNKNOWN.
     */
    TV_OPS_UNKNOWN,
    TV_OPS_BANNER,
    TV_OPS_SUBJECT_LIST,
    TV_OPS_FILTER,
    TV_OPS_CUSTOM
}

/** One operating row: its titles (subjects) or its icons. */
@Keep
data class BffOperatingItem(
    val opId: String? = null,
    val position: Int = 0,
    val type: BffZenreNiaItemType? = null,
    val title: String? = null,
    val subjects: List<BffOperatingSubject>? = null,
    val icons: List<BffOperatingImageItem>? = null,
    val customData: BffTvCustomData? = null,
    /** Pictures a custom row shows side by side. */
    val rowCount: Int? = null
)

/** A title in an operating row. */
@Keep
data class BffOperatingSubject(
    val title: String? = null,
    val subjectId: String? = null,
    val cover: BffImage? = null,
    val bannerImage: BffImage? = null,
    val releaseDate: String? = null,
    val genre: String? = null,
    val subjectType: Int = 0,
    val imdbRatingValue: String? = null,
    val isVip: Boolean = false,
    val corner: String? = null
)

/** An icon or picture of a row, opening deepLink when clicked. */
@Keep
data class BffOperatingImageItem(
    val opItemId: String? = null,
    val title: String? = null,
    val content: String? = null,
    val image: BffImage? = null,
    val deepLink: String? = null,
    val subjectType: String? = null
)

/** Settings of a custom-image row. */
@Keep
data class BffTvCustomData(
    val hiddenTitle: Boolean? = null
)

/** A picture of a custom-image row. */
@Keep
data class BffTvCustomDataItem(
    val name: String? = null,
    val deepLink: String? = null,
    val image: BffImage? = null,
    val secondaryText: Boolean = false,
    val objectType: String? = null,
    /** The picture is an asset of the app (image.url is its path), not a download. */
    val builtIn: Boolean = false
)

/** Top tabs of the home screen. */
@Keep
data class BffTabListData(
    val tabs: List<BffTabItem>? = null
)

/**
 * One top tab with its id, display name and sort value; sort is 0 when the key is missing.
 */
@Keep
data class BffTabItem(
    val tabId: String? = null,
    val name: String? = null,
    val sort: Int = 0
)

/** Filter groups (genre, country, year, sort) of a content tab, and the channel it lists. */
@Keep
data class BffFilterItemsData(
    val channelId: Int? = null,
    val items: List<BffFilterGroup>? = null
)

/**
 * One filter dimension: filterType names it and filterVals lists its choices.
 */
@Keep
data class BffFilterGroup(
    val filterType: String? = null,
    val filterVals: List<BffFilterVal>? = null
)

/**
 * One choice within a filter group, given by id and name.
 */
@Keep
data class BffFilterVal(
    val id: String? = null,
    val name: String? = null
)
