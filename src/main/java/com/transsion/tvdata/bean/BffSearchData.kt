/*
 * Models of the search answers: hot words, suggestions, and a result page with its tabs and pager;
 * result items reuse BffSubjectInfo.
 */
package com.transsion.tvdata.bean

import androidx.annotation.Keep

/** Hot words ("everyone searches"). */
@Keep
data class BffSearchRankData(
    val everyoneSearch: List<BffSearchRankEveryoneSearch>? = null
)

/**
 * One hot word; title is null when the key is missing.
 */
@Keep
data class BffSearchRankEveryoneSearch(
    val title: String? = null
)

/** Suggestions for what is typed. */
@Keep
data class BffSearchSuggestData(
    val items: List<BffSearchSuggestItem>? = null
)

/**
 * One suggested word.
 */
@Keep
data class BffSearchSuggestItem(
    val word: String? = null
)

/** One page of search results, with the tabs (subject types) that have results. */
@Keep
data class BffSearchResultData(
    val tabs: List<BffSearchResultTab>? = null,
    val items: List<BffSubjectInfo>? = null,
    val pager: BffPager? = null
)

/**
 * A result tab; subjectType is 0 when the key is missing.
 */
@Keep
data class BffSearchResultTab(
    val subjectType: Int = 0,
    val name: String? = null
)
