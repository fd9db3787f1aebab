/*
 * Builds the home screen state for a TV client by merging three sources: operating banner and
 * section data loaded through homeDataManager, a watch-history stream, and a sport match
 * aggregate. Each source writes its own private snapshot (uiState, historyState, sportState), and
 * publishMergedState copies the history and sport snapshots into the operating snapshot before
 * pushing the result into one StateFlow. History is observed from init for the ViewModel's whole
 * lifetime, while loadHomeData resets state, cancels in-flight jobs and starts both network loads.
 * Network work runs on Dispatchers.IO, but snapshots are written only from coroutines launched
 * back on viewModelScope. Load timing is reported separately as one-shot events on a SharedFlow.
 */
package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffOperatingItem
import com.transsion.tvdata.bean.BffOperatingListData
import com.transsion.tvdata.bean.BffOperatingSubject
import com.transsion.tvdata.bean.BffSportMatchItem
import com.transsion.tvdata.bean.BffZenreNiaItemType
import com.transsion.tvdata.db.HistoryEntity
import logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.CancellationException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import timezone.TimeZoneProvider

class HomeViewModel : ViewModel() {
    companion object {
        private const val TAG = "HomeViewModel"
    }

    /**
     * Starts with isOperatingLoading = true, so collectors see a loading state before loadHomeData
     * is first called.
     */
    private val uiStateFlow = MutableStateFlow(createEmptyState().copy(isOperatingLoading = true))
    private val uiStateReadOnly: StateFlow<ChannelState> = uiStateFlow.asStateFlow()
    /**
     * With replay 0, collectors that subscribe late miss earlier results. One extra buffer slot
     * with DROP_OLDEST lets tryEmit succeed without suspending, keeping only the newest unconsumed
     * result when a collector is slow.
     */
    private val eventChannel = MutableSharedFlow<ChannelLoadResult>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val eventReadOnly: SharedFlow<ChannelLoadResult> = eventChannel.asSharedFlow()

    /**
     * Holds only the operating part of the state; its continue-watch and sport fields are replaced
     * by publishMergedState on every publish, so the flow value, not this field, is the merged
     * one.
     */
    private var uiState = createEmptyState().copy(isOperatingLoading = true)
    private var historyState = HistorySectionState.empty()
    private var sportState = SportSectionState.empty()
    /**
     * Kept so that a new load or refresh can cancel the previous coroutine before starting
     * another.
     */
    private var operatingJob: Job? = null
    private var sportJob: Job? = null



    init {
        observeHistoryData()
    }

    /**
     * collectLatest cancels the previous block when a newer list arrives. Because mapping and
     * publishing do not suspend, each emission is normally mapped and published in full.
     */
    private fun observeHistoryData() {
        viewModelScope.launch {
            TvServiceLocator.historyRepository.observeHistory().collectLatest { historyList ->
                historyState = mapHistory(historyList)
                publishMergedState()
            }
        }
    }

    /**
     * Integer percent of progress over duration, clamped to 0..100; a non-positive value on either
     * side gives 0. Example: 1800 of 5400 gives 180000 / 5400 = 33, and 6000 of 5400 is capped at
     * 100.
     */
    private fun progressPercent(progress: Long, totalDuration: Long): Int {
        if (progress <= 0L || totalDuration <= 0L) return 0
        return ((progress * 100L) / totalDuration).coerceIn(0L, 100L).toInt()
    }

    /**
     * Only the first subject whose cover has positive width and height decides. A 1280x720 cover
     * gives true, 720x1280 gives false, and a list with no usable cover gives false.
     */
    private fun hasWideCover(subjects: List<BffOperatingSubject>): Boolean {
        return subjects.firstOrNull { subject ->
            val cover = subject.cover
            cover != null && cover.width > 0 && cover.height > 0
        }?.cover?.let { cover ->
            cover.width > cover.height
        } == true
    }

    // Same item when both carry the same non-blank opId, otherwise when positions match
    private fun BffOperatingItem.isSameOperatingItem(other: BffOperatingItem?): Boolean {
        if (other == null) return false
        val id = opId
        if (id != null && !id.isBlank() && opId == other.opId) return true
        // Reached when either opId is blank or the opIds differ, so two items with different opIds
        // but the same position still count as the same.
        return position == other.position
    }

    /**
     * Sorts items by position and then picks the banner in one of two ways. If any item has a
     * known type, the banner is the first TV_OPS_BANNER item and every non-banner item, untyped
     * ones included, becomes a section. Otherwise the lowest-position item is the banner, and
     * items matching it by isSameOperatingItem are removed from the sections. Example: untyped
     * items at positions 2, 1, 3 give banner 1 and sections 2 and 3.
     */
    private fun mapOperatingToUiState(data: BffOperatingListData): ChannelState {
        val sortedItems = (data.items ?: emptyList()).sortedBy { it.position }
        val hasTypedItems = sortedItems.any { it.type != null && it.type != BffZenreNiaItemType.TV_OPS_UNKNOWN }
        val headerItem = if (hasTypedItems) {
            sortedItems.firstOrNull { it.type == BffZenreNiaItemType.TV_OPS_BANNER }
        } else {
            sortedItems.firstOrNull()
        }
        val sectionItems = if (hasTypedItems) {
            sortedItems.filter { it.type != BffZenreNiaItemType.TV_OPS_BANNER }
        } else {
            sortedItems.filterNot { it.isSameOperatingItem(headerItem) }
        }
        // Untyped sections fall back to TV_OPS_SUBJECT_LIST so the layout order has one entry per
        // section.
        val sectionLayoutOrder = sectionItems.map { it.type ?: BffZenreNiaItemType.TV_OPS_SUBJECT_LIST }
        AppLogger.info(
            TAG,
            "[TV_TAB] mapOperatingToUiState: total=${sortedItems.size}, hasTypedItems=$hasTypedItems, banner=${headerItem?.opId ?: ""}, sectionCount=${sectionItems.size}"
        )
        // With no banner item every banner list is empty and bannerOpId is "".
        val headerSubjects = headerItem?.subjects ?: emptyList()

        // Each banner list has one entry per banner subject in the same order, so index i across
        // the lists describes one subject; section lists are indexed by section, then by subject.
        // Missing strings become "", and releaseDate keeps its first four characters, so
        // "2021-05-03" shows as "2021". Continue-watch and sport fields stay empty here and are
        // filled in by publishMergedState.
        return ChannelState(
            bannerTitles = headerSubjects.map { it.title ?: "" },
            bannerSubjectIds = headerSubjects.map { it.subjectId ?: "" },
            bannerCoverUrls = headerSubjects.map { it.cover?.url ?: "" },
            bannerThumbUrls = headerSubjects.map { it.cover?.thumbnail ?: "" },
            bannerLogos = headerSubjects.map { it.bannerImage?.url ?: "" },
            bannerDates = headerSubjects.map { it.releaseDate?.take(4) ?: "" },
            bannerTags = headerSubjects.map { it.genre ?: "" },
            bannerSubjectTypes = headerSubjects.map { it.subjectType },
            bannerRatings = headerSubjects.map { it.imdbRatingValue ?: "" },
            bannerIsVip = headerSubjects.map { it.isVip },
            bannerTvCorners = headerSubjects.map { it.corner ?: "" },
            bannerOpId = headerItem?.opId ?: "",

            sectionTitles = sectionItems.map { it.title ?: "" },
            sectionContentTitles = sectionItems.map { section ->
                section.subjects.orEmpty().map { it.title ?: "" }
            },
            sectionContentSubjectIds = sectionItems.map { section ->
                section.subjects.orEmpty().map { it.subjectId ?: "" }
            },
            sectionContentCoverUrls = sectionItems.map { section ->
                section.subjects.orEmpty().map { it.cover?.url ?: "" }
            },
            sectionContentThumbUrls = sectionItems.map { section ->
                section.subjects.orEmpty().map { it.cover?.thumbnail ?: "" }
            },

            sectionContentTvCorners = sectionItems.map { section ->
                section.subjects.orEmpty().map { it.corner ?: "" }
            },
            sectionIsVip = sectionItems.map { section ->
                section.subjects.orEmpty().map { it.isVip }
            },
            sectionUseTvWideCover = sectionItems.map { hasWideCover(it.subjects.orEmpty()) },
            sectionSubjectTypes = sectionItems.map { section ->
                section.subjects.orEmpty().map { it.subjectType }
            },
            sectionOpIds = sectionItems.map { it.opId ?: "" },

            continueWatchSubjectIds = emptyList(),
            continueWatchTitles = emptyList(),
            continueWatchCoverUrls = emptyList(),
            continueWatchThumbUrls = emptyList(),
            continueWatchProgresses = emptyList(),
            continueWatchSubjectTypes = emptyList(),
            hasContinueWatchData = false,
            sportTitle = "",
            sportEntries = emptyList(),
            hasSportData = false,
            isOperatingLoading = false,
            isOperatingError = false,
            sectionLayoutOrder = sectionLayoutOrder,
            sectionItems = sectionItems
        )
    }

    /**
     * Keeps the incoming order, drops entries with a blank title, cover and thumbnail, and removes
     * duplicates, keeping the first. The key is subjectId, or "id_se_ep" when subjectId is blank.
     * At most 15 entries are kept after filtering.
     */
    private fun mapHistory(entities: List<HistoryEntity>): HistorySectionState {
        val items = entities
            .asSequence()
            .filter {
                !(it.title.orEmpty().isBlank() && it.coverUrl.orEmpty().isBlank() && it.thumbnail.orEmpty().isBlank())
            }
            .distinctBy { entity ->
                entity.subjectId.takeIf { it.isNotBlank() }
                    ?: listOf(entity.id, entity.se.toString(), entity.ep.toString()).joinToString("_")
            }
            .take(15)
            .toList()


        return HistorySectionState(
            subjectIds = items.map { it.subjectId },
            cards = items.map { it.title ?: "" },
            coverUrls = items.map { it.coverUrl ?: "" },
            thumbUrls = items.map { it.thumbnail ?: "" },
            watchPercents = items.map { progressPercent(it.progress, it.totalDuration) },
            subjectTypes = items.map { it.subjectType },
            hasData = items.isNotEmpty()
        )
    }

    /**
     * Keeps only live ("MatchIng") and upcoming ("MatchNotStart") matches. Start times that cannot
     * be parsed become Long.MIN_VALUE, so they sort last in both orders: toSortableMillis moves
     * them to the end of the ascending upcoming order, and as the smallest value they fall last in
     * the descending live order.
     */
    private fun mapSportMatches(matchName: String?, matchList: List<BffSportMatchItem>): SportSectionState {
        val filteredMatches = matchList
            .asSequence()
            .filter { it.status == "MatchIng" || it.status == "MatchNotStart" }
            .sortedWith { left, right ->
                val leftRank = statusRank(left.status)
                val rightRank = statusRank(right.status)
                // Rank 0 for live and 1 for upcoming, so every live match sorts before every
                // upcoming one.
                if (leftRank != rightRank) {
                    leftRank - rightRank
                } else {
                    val leftTime = parseStartTime(left.pickStartTime())
                    val rightTime = parseStartTime(right.pickStartTime())
                    // Upcoming matches ascend by start time, live ones descend
                    if (left.status == "MatchNotStart") {
                        toSortableMillis(leftTime).compareTo(toSortableMillis(rightTime))
                    } else {
                        rightTime.compareTo(leftTime)
                    }
                }
            }
            .toList()

        // Matches with both team names blank produce no card. The index comes from the filtered
        // list, so fallback ids stay distinct between positions.
        val cards = filteredMatches.mapIndexedNotNull { index, match ->
            val homeTeam = match.team1
            val awayTeam = match.team2
            val homeName = homeTeam?.name.orEmpty()
            val awayName = awayTeam?.name.orEmpty()
            if (homeName.isBlank() && awayName.isBlank()) {
                return@mapIndexedNotNull null
            }

            // Digits are normalized so scores from the backend in Arabic-Indic digits show as
            // ASCII digits.
            val homeScore = homeTeam?.score.orEmpty().normalizeDigits()
            val awayScore = awayTeam?.score.orEmpty().normalizeDigits()
            val isLive = match.status == "MatchIng"
            val homePenaltyScore = match.teamMatchInfo1?.penaltyScore
            val awayPenaltyScore = match.teamMatchInfo2?.penaltyScore
            // Set only for live matches where at least one penalty score is nonzero after
            // formatScore.
            val isDisplayFinal = isLive && hasPenaltyScore(homePenaltyScore, awayPenaltyScore)
            val rawStartTime = match.pickStartTime()
            val matchTime = formatTime(rawStartTime)
            val backupTimeDesc = match.timeDesc.orEmpty().normalizeDigits()
            val bottomStatus = if (isLive) HomeSportBottomStatus.LIVE else HomeSportBottomStatus.UPCOMING

            SportMatch(
                id = match.id?.takeIf { it.isNotBlank() } ?: "sport_${index}_${homeName}_$awayName",
                matchId = match.id.orEmpty(),
                matchRound = match.matchRound.orEmpty(),
                homeName = homeName,
                homeLogo = homeTeam?.avatar.orEmpty(),
                awayName = awayName,
                awayLogo = awayTeam?.avatar.orEmpty(),
                score = if (isLive) {
                    // A blank side keeps its empty text, so home "" and away "1" gives " - 1".
                    if (homeScore.isBlank() && awayScore.isBlank()) "-" else "$homeScore - $awayScore"
                } else {
                    // Upcoming cards show the HH:mm start time, or the normalized timeDesc when no
                    // start time parses.
                    matchTime.ifBlank { backupTimeDesc }
                },
                date = if (isLive) "" else formatDate(rawStartTime),
                hScore = formatScore(homePenaltyScore),
                aScore = formatScore(awayPenaltyScore),
                isDisplayFinal = isDisplayFinal,
                bottomStatus = bottomStatus,
            )
        }

        // When no card survives, the section resets to empty, dropping the title as well.
        return if (cards.isEmpty()) {
            SportSectionState.empty()
        } else {
            SportSectionState(
                title = matchName ?: "",
                matches = cards,
                hasData = true,
            )
        }
    }

    /**
     * Must run after any of the three snapshots changes; it always rebuilds the published value
     * from all three, so the order in which the sources finish does not matter.
     */
    private fun publishMergedState() {
        AppLogger.info(
            TAG,
            "[TV_TAB] publishMergedState: isOperatingLoading=${uiState.isOperatingLoading}, sectionCount=${uiState.sectionItems.size}, hasHistoryData=${historyState.hasData}, hasSportData=${sportState.hasData}"
        )
        uiStateFlow.value = uiState.copy(
            continueWatchSubjectIds = historyState.subjectIds,
            continueWatchTitles = historyState.cards,
            continueWatchCoverUrls = historyState.coverUrls,
            continueWatchThumbUrls = historyState.thumbUrls,
            continueWatchProgresses = historyState.watchPercents,
            continueWatchSubjectTypes = historyState.subjectTypes,
            hasContinueWatchData = historyState.hasData,
            sportTitle = sportState.title,
            sportEntries = sportState.matches,
            hasSportData = sportState.hasData,
        )
    }

    /**
     * Resets and publishes a loading state before starting the loads, so the UI shows loading
     * instead of stale operating or sport data. historyState is left as is, so the continue-watch
     * row survives a reload.
     */
    fun loadHomeData() {
        AppLogger.info(TAG, "[TV_TAB] loadHomeData")
        operatingJob?.cancel()
        sportJob?.cancel()
        AppLogger.info(
            TAG,
            "[TV_TAB] loadHomeData.cancel: operatingJobExisted=${operatingJob != null}, sportJobExisted=${sportJob != null}"
        )
        sportState = SportSectionState.empty()
        uiState = createEmptyState().copy(isOperatingLoading = true, isOperatingError = false)
        publishMergedState()

        // The callbacks may run off the main thread, so each one hops back to viewModelScope
        // before touching uiState or publishing. Every onData call replaces the operating snapshot
        // in full.
        operatingJob = viewModelScope.launch(Dispatchers.IO) {
            TvServiceLocator.homeDataManager.load(
                onData = { operatingData ->
                    AppLogger.info(TAG, "[TV_TAB] loadHomeData.onData: sectionCount=${operatingData.items?.size ?: 0}")
                    viewModelScope.launch {
                        uiState = mapOperatingToUiState(operatingData)
                            .copy(isOperatingLoading = false, isOperatingError = false)
                        publishMergedState()
                    }
                },
                onError = { message ->
                    viewModelScope.launch {
                        AppLogger.warning(TAG, "[TV_TAB] loadHomeData.failed: ${message.orEmpty()}")
                        // On error the operating part is cleared, while history and sport data
                        // remain in the published state.
                        uiState = createEmptyState().copy(isOperatingLoading = false, isOperatingError = true)
                        publishMergedState()
                    }
                },
                onComplete = { durationMs, httpSuccess, _ ->
                    viewModelScope.launch {
                        // Reports duration and HTTP success to event collectors; tryEmit does not
                        // suspend here because of the DROP_OLDEST buffer.
                        eventChannel.tryEmit(ChannelLoadResult(durationMs, httpSuccess))
                    }
                },
            )
        }
        
        // The sport load runs alongside the operating load and does not wait for it.
        refreshSportData()
    }

    /**
     * Cancels any earlier refresh, then maps the aggregate; an unsuccessful response or null data
     * yields an empty section, and any other exception is logged and also yields an empty section.
     */
    fun refreshSportData() {
        sportJob?.cancel()
        sportJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = TvServiceLocator.sportRepository.loadSportAggregate()
                val data = response.data
                val mappedSportSection = if (response.isSuccess() && data != null) {
                    mapSportMatches(data.matchName, data.matchList.orEmpty())
                } else {
                    SportSectionState.empty()
                }
                viewModelScope.launch {
                    sportState = mappedSportSection
                    publishMergedState()
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                AppLogger.warning(TAG, "[TV_TAB] loadSportAggregateV1.failed: ${error.message.orEmpty()}")
                viewModelScope.launch {
                    sportState = SportSectionState.empty()
                    publishMergedState()
                }
            }
        }
    }

    private fun statusRank(status: String?): Int {
        return if (status == "MatchIng") 0 else 1
    }

    /**
     * Prefers startTime over arrangedTime, trimmed; a blank value or "0" counts as missing, and
     * null means neither is usable.
     */
    private fun BffSportMatchItem.pickStartTime(): String? {
        val primary = startTime?.trim().orEmpty()
        if (primary.isNotBlank() && primary != "0") return primary
        val backup = arrangedTime?.trim().orEmpty()
        if (backup.isNotBlank() && backup != "0") return backup
        return null
    }

    // Arabic-Indic and Extended Arabic-Indic digits become ASCII digits
    private fun String.normalizeDigits(): String {
        // Blank input is returned unchanged; otherwise every listed digit is mapped and all other
        // characters are kept.
        if (this.isBlank()) return this
        return map { ch ->
            when (ch) {
                '\u0660', '\u06F0' -> '0'
                '\u0661', '\u06F1' -> '1'
                '\u0662', '\u06F2' -> '2'
                '\u0663', '\u06F3' -> '3'
                '\u0664', '\u06F4' -> '4'
                '\u0665', '\u06F5' -> '5'
                '\u0666', '\u06F6' -> '6'
                '\u0667', '\u06F7' -> '7'
                '\u0668', '\u06F8' -> '8'
                '\u0669', '\u06F9' -> '9'
                else -> ch
            }
        }.joinToString("")
    }

    /**
     * A score counts as zero when it formats to a number equal to 0, so null, "", "0", "00" and
     * "0.0" all count as zero, while non-numeric text such as "-" does not.
     */
    private fun isZeroScore(rawScore: String?): Boolean {
        val normalized = formatScore(rawScore)
        val parsed = normalized.toDoubleOrNull()
        return if (parsed != null) {
            parsed == 0.0
        } else {
            normalized == "0"
        }
    }

    private fun hasPenaltyScore(homePenaltyScore: String?, awayPenaltyScore: String?): Boolean {
        return !isZeroScore(homePenaltyScore) || !isZeroScore(awayPenaltyScore)
    }

    /**
     * Blank becomes "0", whole numbers lose the fraction ("3.0" becomes "3"), fractional values
     * like "2.5" keep the normalized text, and non-numeric text is returned after trimming and
     * digit normalization.
     */
    private fun formatScore(rawScore: String?): String {
        val normalized = rawScore.orEmpty().trim().normalizeDigits()
        if (normalized.isBlank()) return "0"

        val parsed = normalized.toDoubleOrNull() ?: return normalized
        return if (parsed % 1.0 == 0.0) {
            parsed.toLong().toString()
        } else {
            normalized
        }
    }

    /**
     * Maps the unparsable sentinel to Long.MAX_VALUE so matches with no start time sort after all
     * dated ones in ascending order.
     */
    private fun toSortableMillis(startTimeMillis: Long): Long {
        return if (startTimeMillis == Long.MIN_VALUE) Long.MAX_VALUE else startTimeMillis
    }

    /**
     * Returns Long.MIN_VALUE when nothing parses. Plain numbers from 1 to 99,999,999,999 are taken
     * as seconds and multiplied by 1000, so 1700000000 becomes 1700000000000; larger values are
     * taken as milliseconds and zero or negatives are returned as is. Otherwise the patterns are
     * tried in order and the first success wins: zone-less patterns use the JVM default zone, and
     * the two ISO patterns use UTC.
     */
    private fun parseStartTime(startTime: String?): Long {
        val raw = startTime?.trim().orEmpty().normalizeDigits()
        if (raw.isBlank()) return Long.MIN_VALUE

        val numeric = raw.toLongOrNull()
        if (numeric != null) {
            // Numbers of up to 11 digits are epoch seconds
            return if (numeric in 1..99_999_999_999L) numeric * 1000 else numeric
        }

        val patterns = listOf(
            "yyyy-MM-dd HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ssXXX"
        )
        for (pattern in patterns) {
            val parsed = runCatching {
                val format = SimpleDateFormat(pattern, Locale.US)
                if (pattern.contains("'Z'") || pattern.contains("XXX")) {
                    format.timeZone = TimeZone.getTimeZone("UTC")
                }
                format.parse(raw)?.time ?: Long.MIN_VALUE
            }.getOrDefault(Long.MIN_VALUE)
            if (parsed != Long.MIN_VALUE) return parsed
        }
        return Long.MIN_VALUE
    }

    private fun formatDate(startTime: String?): String {
        val time = parseStartTime(startTime)
        // A non-positive time, including the Long.MIN_VALUE sentinel, shows no date.
        if (time <= 0L) return ""
        return runCatching {
            // Month name and day in the device locale and the zone from TimeZoneProvider, for
            // example "March 5", with the digits normalized.
            val format = SimpleDateFormat("MMMM d", Locale.getDefault())
            format.timeZone = TimeZoneProvider.currentTimeZone()
            format.format(Date(time)).normalizeDigits()
        }.getOrElse {
            ""
        }
    }

    private fun formatTime(startTime: String?): String {
        val time = parseStartTime(startTime)
        if (time <= 0L) return ""
        return runCatching {
            // 24-hour hours and minutes in the device locale and the zone from TimeZoneProvider;
            // non-positive times and formatting failures give "".
            val format = SimpleDateFormat("HH:mm", Locale.getDefault())
            format.timeZone = TimeZoneProvider.currentTimeZone()
            format.format(Date(time)).normalizeDigits()
        }.getOrElse {
            ""
        }
    }

    /**
     * Suggests a 30-second sport refresh while any card is live, and 60 seconds otherwise,
     * including when there are no cards. It reads sportState, which is written on viewModelScope,
     * so it reflects the last published sport data.
     */
    fun refreshIntervalMillis(): Long {
        val entries = sportState.matches
        if (entries.isEmpty()) return 60_000L
        return if (entries.any { it.bottomStatus == HomeSportBottomStatus.LIVE }) 30_000L else 60_000L
    }

    /**
     * The baseline with every list empty, every flag false and bannerOpId ""; callers change the
     * loading and error flags with copy.
     */
    private fun createEmptyState(): ChannelState {
        return ChannelState(
            bannerTitles = emptyList(),
            bannerSubjectIds = emptyList(),
            bannerCoverUrls = emptyList(),
            bannerThumbUrls = emptyList(),
            bannerLogos = emptyList(),
            bannerDates = emptyList(),
            bannerTags = emptyList(),
            bannerSubjectTypes = emptyList(),
            bannerRatings = emptyList(),
            bannerIsVip = emptyList(),
            bannerTvCorners = emptyList(),
            bannerOpId = "",

            sectionTitles = emptyList(),
            sectionContentTitles = emptyList(),
            sectionContentSubjectIds = emptyList(),
            sectionContentCoverUrls = emptyList(),
            sectionContentThumbUrls = emptyList(),

            sectionSubjectTypes = emptyList(),
            sectionContentTvCorners = emptyList(),
            sectionIsVip = emptyList(),
            sectionUseTvWideCover = emptyList(),
            sectionOpIds = emptyList(),

            continueWatchSubjectIds = emptyList(),
            continueWatchTitles = emptyList(),
            continueWatchCoverUrls = emptyList(),
            continueWatchThumbUrls = emptyList(),
            continueWatchProgresses = emptyList(),
            continueWatchSubjectTypes = emptyList(),
            hasContinueWatchData = false,
            sportTitle = "",
            sportEntries = emptyList(),
            hasSportData = false,
            isOperatingLoading = false,
            isOperatingError = false,
            sectionLayoutOrder = emptyList(),
            sectionItems = emptyList()
        )
    }

    /**
     * Exposes read-only views, so only this class can emit events or change the state.
     */
    fun getEventFlow(): SharedFlow<ChannelLoadResult> = eventReadOnly
    fun getUiStateFlow(): StateFlow<ChannelState> = uiStateReadOnly
}
