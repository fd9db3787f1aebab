/*
 * Models of titles, pictures, cast, paging, seasons, playable episodes and dubs. Two aliases reuse
 * classes: BffShortTvInfo is BffSubjectInfo and BffDetailRecData is BffSubjectListData, so
 * changing those classes changes the aliases too. Paging numbers arrive as text in BffPager, and
 * season data lists episode numbers as plain integers.
 */
package com.transsion.tvdata.bean

import androidx.annotation.Keep

/**
 * A title (movie, TV show, short TV, ...) as the detail, search and list calls return it.
 * subjectType: 1 movie, 2 TV show, 5 education/kids, 7 short TV.
 */
@Keep
data class BffSubjectInfo(
    val subjectId: String? = null,
    val title: String? = null,
    val subjectType: Int = 0,
    val cover: BffImage? = null,
    val isVip: Boolean = false,
    val corner: String? = null,
    val totalEpisode: Int? = null,
    val hasStream: Boolean? = null,
    val hasResource: Boolean? = null,
    val releaseDate: String? = null,
    val genre: String? = null,
    val description: String? = null,
    val imdbRatingValue: String? = null,
    val staffList: List<BffStaffInfo>? = null,
    /** Where the title was placed by operations (reported as the source page); null when not set. */
    val ops: String? = null
)

/** A picture with its size; thumbnail is a small preview of the same picture. */
@Keep
data class BffImage(
    val url: String? = null,
    val thumbnail: String? = null,
    val width: Int = 0,
    val height: Int = 0
)

/** A cast or crew member. */
@Keep
data class BffStaffInfo(
    val name: String? = null,
    val character: String? = null,
    val avatarUrl: String? = null
)

/** The detail of a short-TV title. */
typealias BffShortTvInfo = BffSubjectInfo

/** Paging state of a list answer; nextPage and page are page numbers as text. */
@Keep
data class BffPager(
    val hasMore: Boolean? = null,
    val nextPage: String? = null,
    val page: String? = null
)

/** A page of titles (content list by filters, recommendations). */
@Keep
data class BffSubjectListData(
    val items: List<BffSubjectInfo>? = null,
    val pager: BffPager? = null
)

/** Titles recommended on a detail page. */
typealias BffDetailRecData = BffSubjectListData

/** Seasons of a TV show. */
@Keep
data class BffSeasonInfoData(
    val seasons: List<BffSeasonInfo>? = null
)

/** One season: its number, the episode numbers it has, and the highest one. */
@Keep
data class BffSeasonInfo(
    val se: Int = 0,
    val allEp: List<Int>? = null,
    val maxEp: Int = 0
)

/** One playable episode (season/episode) of a title. */
@Keep
data class BffSubjectResource(
    val se: Int? = null,
    val ep: Int? = null
)

/** A page of playable episodes. */
@Keep
data class BffSubjectResourceData(
    val items: List<BffSubjectResource>? = null,
    val pager: BffPager? = null
)

/** Other-language versions (dubs) of a title; each dub is a title of its own. */
@Keep
data class BffDubInfoData(
    val items: List<BffDubInfo>? = null
)

/**
 * One dub, which is a title of its own with its own subjectId; original is false unless the answer
 * sets it.
 */
@Keep
data class BffDubInfo(
    val subjectId: String? = null,
    val lanName: String? = null,
    val lanCode: String? = null,
    val original: Boolean = false
)
