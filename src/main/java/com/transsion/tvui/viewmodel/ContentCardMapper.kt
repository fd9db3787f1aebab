/*
 * Maps backend subject infos to list-screen cards. Id and title are trimmed; a missing cover,
 * thumbnail or corner becomes an empty string. The input order is kept, and dropped titles leave
 * no gap.
 */
package com.transsion.tvui.viewmodel

import com.transsion.tvdata.bean.BffSubjectInfo

/** Turns the titles of a list answer into the cards of a list screen. */
object ContentCardMapper {

    /** Titles without an id or a name are left out: a card must open something and say what. */
    fun toCards(items: List<BffSubjectInfo>): List<ContentCardUiModel> = items.mapNotNull { info ->
        val subjectId = info.subjectId?.trim().orEmpty()
        val title = info.title?.trim().orEmpty()
        // Trimming happens first, so an id or title made only of spaces counts as missing.
        if (subjectId.isEmpty() || title.isEmpty()) return@mapNotNull null
        ContentCardUiModel(
            subjectId = subjectId,
            title = title,
            coverUrl = info.cover?.url.orEmpty(),
            thumbnailUrl = info.cover?.thumbnail.orEmpty(),
            subjectType = info.subjectType,
            isVip = info.isVip,
            corner = info.corner.orEmpty(),
        )
    }
}
