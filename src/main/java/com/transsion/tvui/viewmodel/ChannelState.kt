/*
 * Holds one Home or channel page in a flat form. Index i of each banner list belongs to the same
 * banner item, index i of each section list to the same row, and index j of an inner list to the
 * same poster of that row. fromOperating builds the state from a backend operating list. empty is
 * the zero state that the view models copy to set the loading or error flag. ChannelLoadResult
 * carries one load's outcome.
 */
package com.transsion.tvui.viewmodel

import com.transsion.tvdata.bean.BffOperatingItem
import com.transsion.tvdata.bean.BffOperatingListData
import com.transsion.tvdata.bean.BffZenreNiaItemType

/**
 * What a Home or channel page shows, as parallel lists: the banner's titles, the operating rows (with their posters,
 * one inner list per row), and on Home the continue-watching and sports rows. Loading and error are flags.
 */
data class ChannelState(
    val bannerTitles: List<String>,
    val bannerSubjectIds: List<String>,
    val bannerCoverUrls: List<String>,
    val bannerThumbUrls: List<String>,
    val bannerLogos: List<String>,
    val bannerDates: List<String>,
    val bannerTags: List<String>,
    val bannerSubjectTypes: List<Int>,
    val bannerRatings: List<String>,
    val bannerIsVip: List<Boolean>,
    val bannerTvCorners: List<String>,
    val bannerOpId: String,
    val sectionTitles: List<String>,
    val sectionContentTitles: List<List<String>>,
    val sectionContentSubjectIds: List<List<String>>,
    val sectionContentCoverUrls: List<List<String>>,
    val sectionContentThumbUrls: List<List<String>>,
    val sectionSubjectTypes: List<List<Int>>,
    val sectionContentTvCorners: List<List<String>>,
    val sectionIsVip: List<List<Boolean>>,
    val sectionUseTvWideCover: List<Boolean>,
    val sectionOpIds: List<String>,
    val continueWatchSubjectIds: List<String>,
    val continueWatchTitles: List<String>,
    val continueWatchCoverUrls: List<String>,
    val continueWatchThumbUrls: List<String>,
    val continueWatchProgresses: List<Int>,
    val continueWatchSubjectTypes: List<Int>,
    val hasContinueWatchData: Boolean,
    val sportTitle: String,
    val sportEntries: List<SportMatch>,
    val hasSportData: Boolean,
    val isOperatingLoading: Boolean,
    val isOperatingError: Boolean,
    val sectionLayoutOrder: List<BffZenreNiaItemType>,
    val sectionItems: List<BffOperatingItem>,
) {
    companion object {
        /**
         * The banner (the TV_OPS_BANNER row) and the other rows of a channel's operating list, in position order; a
         * row without a type is a title list.
         */
        fun fromOperating(data: BffOperatingListData): ChannelState {
            // sortedBy is stable, so rows with equal positions keep the order they were received
            // in.
            val rows = data.items.orEmpty().sortedBy { it.position }
            // Only the first banner row is used; any later banner row appears neither here nor in
            // sections.
            val banner = rows.firstOrNull { it.type == BffZenreNiaItemType.TV_OPS_BANNER }
            // A missing banner, or one without subjects, gives empty banner lists and an empty
            // bannerOpId.
            val subjects = banner?.subjects.orEmpty()
            // Rows are excluded by type, so a row with a null type stays a section.
            val sections = rows.filter { it.type != BffZenreNiaItemType.TV_OPS_BANNER }
            // Each section gives exactly one inner list, so every perRow result matches
            // sectionTitles in size and order; a row whose subjects are null gives an empty inner
            // list and is not skipped.
            fun <T> perRow(pick: (com.transsion.tvdata.bean.BffOperatingSubject) -> T) =
                sections.map { row -> row.subjects.orEmpty().map(pick) }
            // Copying from empty leaves the continue-watching and sports fields empty and both
            // flags false. Missing strings become "", so each list keeps one entry per subject.
            // releaseDate keeps only its first four characters. sectionUseTvWideCover is always
            // false here.
            return empty().copy(
                bannerTitles = subjects.map { it.title.orEmpty() },
                bannerSubjectIds = subjects.map { it.subjectId.orEmpty() },
                bannerCoverUrls = subjects.map { it.cover?.url.orEmpty() },
                bannerThumbUrls = subjects.map { it.cover?.thumbnail.orEmpty() },
                bannerLogos = subjects.map { it.bannerImage?.url.orEmpty() },
                bannerDates = subjects.map { it.releaseDate.orEmpty().take(4) },
                bannerTags = subjects.map { it.genre.orEmpty() },
                bannerSubjectTypes = subjects.map { it.subjectType },
                bannerRatings = subjects.map { it.imdbRatingValue.orEmpty() },
                bannerIsVip = subjects.map { it.isVip },
                bannerTvCorners = subjects.map { it.corner.orEmpty() },
                bannerOpId = banner?.opId.orEmpty(),
                sectionTitles = sections.map { it.title.orEmpty() },
                sectionContentTitles = perRow { it.title.orEmpty() },
                sectionContentSubjectIds = perRow { it.subjectId.orEmpty() },
                sectionContentCoverUrls = perRow { it.cover?.url.orEmpty() },
                sectionContentThumbUrls = perRow { it.cover?.thumbnail.orEmpty() },
                sectionSubjectTypes = perRow { it.subjectType },
                sectionContentTvCorners = perRow { it.corner.orEmpty() },
                sectionIsVip = perRow { it.isVip },
                sectionUseTvWideCover = sections.map { false },
                sectionOpIds = sections.map { it.opId.orEmpty() },
                sectionLayoutOrder = sections.map { it.type ?: BffZenreNiaItemType.TV_OPS_SUBJECT_LIST },
                sectionItems = sections,
            )
        }

        /**
         * The positional arguments follow the constructor order: 12 banner fields, 10 section
         * fields, 7 continue-watching fields, then 3 sport fields. Many of them are same-typed
         * empty lists, so a reordered constructor would still compile; this call must be changed
         * to match.
         */
        fun empty() = ChannelState(
            emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
            emptyList(), emptyList(), emptyList(), "",
            emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
            emptyList(), emptyList(),
            emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), false,
            "", emptyList(), false,
            isOperatingLoading = false, isOperatingError = false, sectionLayoutOrder = emptyList(), sectionItems = emptyList(),
        )
    }
}

/** How one load of the operating rows went: its duration (ms) and whether the backend answered. */
data class ChannelLoadResult(val duration: Long, val success: Boolean)
