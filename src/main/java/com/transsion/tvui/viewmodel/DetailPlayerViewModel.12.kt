package com.transsion.tvui.viewmodel

import androidx.lifecycle.l0_2
import com.transsion.tvdata.bean.BffDubInfoData
import com.transsion.tvdata.bean.BffExtCaption
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.TvResolutionManager
import kotlinx.coroutines.flow.c1_2
import kotlinx.coroutines.flow.m1_2
import kotlinx.coroutines.t1_2
import repository.DetailRepository
import repository.PlayerRepository
import resource.Resource

class DetailPlayerViewModel(
    private val detailRepository: DetailRepository,
    private val playerRepository: PlayerRepository,
    private val resolutionManager: TvResolutionManager,
    private val currentSeason: c1_2<Int>,
    private val dubInfoState: m1_2<Resource<BffDubInfoData>>,
) : l0_2() {

    private var currentStream: StreamInfo? = null
    private var autoPlayEnabled = false
    private var loadJob: t1_2? = null
    /**
     * Kept apart from autoPlayEnabled so auto-play fires at most once per load, even if the
     * setting is read again.
     */
    private var autoPlayHandled = false

    companion object {
        // Subject types 2 and 5 are the ones that come with seasons and episodes.
        fun isMultiEpisodeType(subjectType: Int?): Boolean {
            // Only these two values count as multi-episode; null or any other type, including a
            // movie, gives false, so season and episode handling is skipped for them.
            return subjectType == 2 || subjectType == 5
        }
    }

    data class CollectionUiState(
        val subjectId: String = "",
        val isInCollection: Boolean = false,
    )

    data class EpisodeSelection(
        val season: Int,
        val episode: Int,
        val resumePositionMs: Long,
    )

    data class HistoryRestoreSnapshot(
        val resumePositionMs: Long,
        val restoredSeason: Int?,
        val restoredEpisode: Int?,
        val subtitleSelectId: String,
        val subtitleLanguageCode: String,
    )

    data class PaidPreviewConstraint(
        val enabled: Boolean = false,
        val previewSeconds: Int = 0,
        val limitMs: Long = 0L,
        val remainingMs: Long = 0L,
    )

    data class PlaybackLoadCommand(
        val sessionId: Long,
        val sessionSubjectId: String,
        val requestSubjectId: String,
        val season: Int?,
        val episode: Int?,
        val resumePositionMs: Long,
    )

    data class PlaybackRequest(
        val stream: StreamInfo,
        val resumePositionMs: Long,
    )

    data class SeasonEpisodePageCache(
        var nextPage: String? = "1",
        var hasMore: Boolean = true,
        var isLoading: Boolean = false,
        var initialized: Boolean = false,
    )

    data class SeasonEpisodeRange(
        val epFrom: Int,
        val epTo: Int,
    )

    data class StreamCaptionState(
        val subjectId: String = "",
        val streamId: String = "",
        val captions: List<BffExtCaption> = emptyList(),
    )

    data class SubjectSessionRequest(
        val subjectId: String,
        val reloadToken: Long,
    )
}
