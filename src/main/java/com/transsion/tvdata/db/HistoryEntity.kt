package com.transsion.tvdata.db

/**
 * One watched title: the episode (se/ep) last played, where it stopped (progress, ms) and its
 * length (totalDuration, ms); dubs is ",id1,id2," of the title's dub subjects. One row a subjectId.
 */
data class HistoryEntity(
    val id: Long = 0,
    val subjectId: String,
    val se: Int = 0,
    val ep: Int = 0,
    val title: String? = null,
    val coverUrl: String? = null,
    val thumbnail: String? = null,
    val subjectType: Int = 0,
    val progress: Long = 0,
    val totalDuration: Long = 0,
    val dubs: String? = null,
    val subtitleSelectId: String? = null,
    val subtitleLanguageCode: String? = null,
    val updateTime: Long = System.currentTimeMillis(),
    val totalEpisode: Int? = null
)

/** One title in "my list". One row a subjectId. */
data class CollectionEntity(
    val subjectId: String,
    val se: Int = 0,
    val ep: Int = 0,
    val title: String? = null,
    val coverUrl: String? = null,
    val thumbnail: String? = null,
    val createTime: Long = System.currentTimeMillis(),
    val subjectType: Int = 0,
    val totalEpisode: Int? = null
)
