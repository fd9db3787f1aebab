/*
 * Turns a backend subject record into a search-result poster item, or null when the record has no
 * nonblank title. buildSearchCard is a plain-function wrapper around the same extension.
 */
package com.transsion.tvui.viewmodel

import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvui.adapter.PosterItem

fun BffSubjectInfo.toSearchCard(page: Int, index: Int): PosterItem? {
    // Subjects without a usable title are skipped
    val title = this.title?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val subjectId = this.subjectId?.trim().orEmpty()
    val coverUrl = this.cover?.url.orEmpty()
    val thumbnailUrl = this.cover?.thumbnail.orEmpty()
    // The key joins page, index, type, id, title and the URL hash codes, so one subject at two
    // positions gets two keys; for example, page 2, index 0 starts with search_2_0_.
    val idKey = buildString {
        append("search_")
        append(page)
        append('_')
        append(index)
        append('_')
        append(this@toSearchCard.subjectType)
        append('_')
        append(subjectId)
        append('_')
        append(title)
        append('_')
        append(coverUrl.hashCode())
        append('_')
        append(thumbnailUrl.hashCode())
    }
    return PosterItem(
        key = idKey,
        subjectId = subjectId,
        title = title,
        cover = coverUrl,
        thumbnail = thumbnailUrl,
        subjectType = this.subjectType,
        opId = "",
        opTitle = "",
        corner = this.corner ?: "",
        vip = this.isVip,
    )
}

fun buildSearchCard(info: BffSubjectInfo, page: Int, index: Int): PosterItem? {
    return info.toSearchCard(page, index)
}
