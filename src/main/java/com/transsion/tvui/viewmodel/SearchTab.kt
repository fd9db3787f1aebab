package com.transsion.tvui.viewmodel

/** A result tab of the search page: the subject type it filters by (0 = all) and its title. */
data class SearchTab(
    val subjectType: Int,
    val title: String,
)
