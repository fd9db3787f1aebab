package model

import com.transsion.tvdata.bean.BffOperatingItem
import com.transsion.tvdata.bean.BffZenreNiaItemType
import com.transsion.tvui.adapter.PosterItem

/** One operating row of a Home or channel page: its key, type, the raw item, its title and (for title lists) its posters. */
data class SectionModel(
    val key: String,
    val type: BffZenreNiaItemType,
    val item: BffOperatingItem?,
    val title: String,
    val items: List<PosterItem> = emptyList(),
)
