/*
 * Drives a live sports match detail screen: it loads one match by id from the sport repository,
 * maps the server status to LiveStatus, and exposes the display strings, play sources and preview
 * state as StateFlows. startPolling sets the match id, restores the saved preview seconds, then
 * runs a loop whose interval depends on the status. Each successful load passes through
 * applyLiveStatus, which runs either the kickoff countdown or the preview countdown, and then
 * through updateMatchUi. Users who are not VIP get a limited preview whose remaining seconds are
 * stored per match in PreviewStore. The VIP observer started in init resets or restarts that
 * preview, and once _isMatchFinished is set, status changes and polling stop.
 */
package com.transsion.tvui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import resource.Resource
import ck.ConfigManager
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffSportDetailData
import com.transsion.tvdata.bean.BffSportMatch
import com.transsion.tvdata.bean.BffSportVideo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import logging.AppLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ml.PreviewStore
import timezone.TimeZoneProvider

class LiveDetailViewModel : ViewModel() {

	companion object {
		private const val TAG = "LiveDetailViewModel"
		/**
		 * Config key read by getMaxPreviewSecondsFromConfig; a missing entry or a value that is
		 * not an integer falls back to MAX_PREVIEW_SECONDS.
		 */
		private const val BTN_EVENTS_PREMIUM = "tv_live_premium_preview_time"
		private const val MAX_PREVIEW_SECONDS = 300
	}

	// State flows
	private val _detailFlow = MutableStateFlow<Resource<BffSportDetailData>>(Resource.Loading)

	/**
	 * Starts as MatchNotStart; applyLiveStatus reads the old value before overwriting it to detect
	 * entry into MatchIng.
	 */
	private val _statusFlow = MutableStateFlow(LiveStatus.MatchNotStart)

	private val _matchTitleText = MutableStateFlow("")

	private val _matchRoundText = MutableStateFlow("")

	private val _team1NameText = MutableStateFlow("")

	private val _team1AvatarUrl = MutableStateFlow("")

	private val _team2NameText = MutableStateFlow("")

	private val _team2AvatarUrl = MutableStateFlow("")

	private val _timeText = MutableStateFlow("")

	private val _scoreText = MutableStateFlow("")

	private val _countdownText = MutableStateFlow("")

	private val _playSource = MutableStateFlow<List<BffSportVideo>>(emptyList())

	private val _selectedIndex = MutableStateFlow(0)

	// Preview controls
	private val previewSecondsFlow = MutableStateFlow(MAX_PREVIEW_SECONDS)
	/**
	 * True once the preview is used up; it blocks savePreviewState and stops applyLiveStatus from
	 * starting a new preview.
	 */
	private val previewEndedFlow = MutableStateFlow(false)

	private val _startDateText = MutableStateFlow("")

	private val _team1VoteText = MutableStateFlow("")

	private val _team2VoteText = MutableStateFlow("")

	private val _penaltyText = MutableStateFlow("")

	private val _isMatchFinished = MutableStateFlow(false)

	/**
	 * Empty means no match is selected, so loadMatchDetail, initPreviewState and savePreviewState
	 * return early.
	 */
	private var currentMatchId: String = ""

	// Polling
	private var matchStartTimeMs = 0L
	/**
	 * Zero means the preview is not anchored yet; startPreviewCountdown then back-dates it from
	 * the remaining seconds so that elapsed time carries on.
	 */
	private var previewStartTimeMs = 0L
	private var pollingJob: Job? = null
	private var countdownJob: Job? = null
	private var previewJob: Job? = null

	init {
		observeVipState()
	}

	private fun observeVipState() {
		viewModelScope.launch {
			TvServiceLocator.observeVip().collect { isVip ->
				handleVipStateChanged(isVip)
			}
		}
	}

	fun detailFlow(): StateFlow<Resource<BffSportDetailData>> = _detailFlow
	fun statusFlow(): StateFlow<LiveStatus> = _statusFlow
	fun matchTitleText(): StateFlow<String> = _matchTitleText
	fun matchRoundText(): StateFlow<String> = _matchRoundText
	fun team1NameText(): StateFlow<String> = _team1NameText
	fun team2NameText(): StateFlow<String> = _team2NameText
	fun team1AvatarUrl(): StateFlow<String> = _team1AvatarUrl
	fun team2AvatarUrl(): StateFlow<String> = _team2AvatarUrl
	fun scoreText(): StateFlow<String> = _scoreText
	fun timeText(): StateFlow<String> = _timeText
	fun penaltyText(): StateFlow<String> = _penaltyText
	fun countdownText(): StateFlow<String> = _countdownText
	fun startDateText(): StateFlow<String> = _startDateText
	fun playSource(): StateFlow<List<BffSportVideo>> = _playSource
	fun selectedIndex(): StateFlow<Int> = _selectedIndex
	fun previewEndedFlow(): StateFlow<Boolean> = previewEndedFlow
	fun previewSecondsFlow(): StateFlow<Int> = previewSecondsFlow
	fun isMatchFinished(): StateFlow<Boolean> = _isMatchFinished

	fun selectIndex(index: Int) {
		_selectedIndex.value = index
	}

	/**
	 * Apply live status and manage countdown/preview accordingly.
	 */
	fun applyLiveStatus(status: LiveStatus, match: BffSportMatch?) {
		// Once finished, later statuses are ignored; only startPolling with a different id clears
		// the flag.
		if (_isMatchFinished.value) return

		val prevStatus = _statusFlow.value
		_statusFlow.value = status
		when (status) {
			LiveStatus.MatchNotStart -> {
				countdownJob?.cancel()
				countdownJob = null
				cancelPreviewCountdown()
				// Clearing the anchor makes the next preview re-anchor from the seconds that
				// cancelPreviewCountdown just saved.
				previewStartTimeMs = 0L
				startCountdown(match?.startTime)
			}
			LiveStatus.MatchIng -> {
				countdownJob?.cancel()
				countdownJob = null
				// Only on entry into MatchIng: the running preview is saved and cancelled, which
				// also nulls previewJob so that the check below can start a fresh one.
				if (prevStatus != LiveStatus.MatchIng) {
					// Reset preview timer when entering MatchIng
					previewStartTimeMs = 0L
					cancelPreviewCountdown()
				}
				// A repeated MatchIng poll leaves a running preview untouched because previewJob
				// is still non-null.
				if (!previewEndedFlow.value && previewJob == null) {
					maybeStartPreview()
				}
			}
			LiveStatus.MatchEnded -> {
				countdownJob?.cancel()
				countdownJob = null
				cancelPreviewCountdown()
				_isMatchFinished.value = true
				stopAllJobs()
			}
		}
	}

	/**
	 * Load match details from server.
	 */
	suspend fun loadMatchDetail() {
		// Without a match id there is nothing to request.
		if (currentMatchId.isEmpty()) return

		AppLogger.debug(TAG, "[TV_LIVE] polling request start, matchId=$currentMatchId", false)
		try {
			val response = TvServiceLocator.getSportRepository().getSportDetail(currentMatchId)
			val data: BffSportDetailData? = response.data
			AppLogger.debug(TAG, "[TV_LIVE] polling request done, isSuccess=${response.isSuccess()} status=${data?.match?.status} matchId=$currentMatchId", false)
			if (response.isSuccess() && data != null) {
				_detailFlow.value = Resource.Success(data)
				// A null result means the server status is not recognised, so the UI is refreshed
				// with the status already held and no job is changed.
				val currentStatus = LiveStatus.fromString(data.match?.status)
				if (currentStatus == null) {
					updateMatchUi(data.match, _statusFlow.value)
					return
				}

				// Ended is handled here instead of through applyLiveStatus, so updateMatchUi still
				// runs afterwards and the final score is published before the jobs stop.
				if (currentStatus == LiveStatus.MatchEnded) {
					AppLogger.debug(TAG, "live ended detected: status=${data.match?.status}", false)
					_statusFlow.value = LiveStatus.MatchEnded
					_isMatchFinished.value = true
					updateMatchUi(data.match, currentStatus)
					stopAllJobs()
					return
				}

				// applyLiveStatus runs first, so the countdown gets match.startTime directly,
				// while matchStartTimeMs is only refreshed by updateMatchUi after it.
				applyLiveStatus(currentStatus, data.match)
				updateMatchUi(data.match, currentStatus)
			} else {
				AppLogger.error(TAG, "getSportDetail failed: code=${response.code} msg=${response.message}", false)
				// A failure replaces only the Loading state, so a failed poll after a success
				// keeps the last data on screen.
				if (_detailFlow.value is Resource.Loading) {
					_detailFlow.value = Resource.Failure(response.message)
				}
			}
		} catch (e: Exception) {
			AppLogger.error(TAG, "getSportDetail error: ${e.message}", false)
			if (_detailFlow.value is Resource.Loading) {
				_detailFlow.value = Resource.Failure(e.message)
			}
		}
	}

	/** Reset preview and detail state and restart polling for the current match. */
	fun retry() {
		// Saves the current preview seconds before clearing the ended flag; startPolling then
		// calls initPreviewState, which rebuilds both from PreviewStore, so a consumed preview
		// shows as ended again.
		cancelPreviewCountdown()
		previewEndedFlow.value = false
		_detailFlow.value = Resource.Loading
		if (currentMatchId.isNotEmpty()) {
			startPolling(currentMatchId)
		}
	}

	fun startPolling(id: String) {
		// On a switch to another match, cancelPreviewCountdown runs while currentMatchId still
		// holds the old id, so the old match's seconds are saved under the old id before the flags
		// are reset.
		if (currentMatchId.isNotEmpty() && currentMatchId != id) {
			cancelPreviewCountdown()
			_isMatchFinished.value = false
			previewEndedFlow.value = false
			previewStartTimeMs = 0L
			previewSecondsFlow.value = getMaxPreviewSecondsFromConfig()
		}

		currentMatchId = id
		initPreviewState()

		// Replaces any earlier loop so that only one poller runs per view model.
		pollingJob?.cancel()
		pollingJob = viewModelScope.launch {
			loadMatchDetail()

			// Wait until 60s before match start before polling again
			if (matchStartTimeMs > 0) {
				// Example: a match starting ten minutes from now gives a 540000 ms wait, so the
				// next poll comes one minute before kickoff. A start time in the past gives a
				// negative value and no wait.
				val delayMs = (matchStartTimeMs - System.currentTimeMillis()) - 60 * 1000L
				if (delayMs > 0) delay(delayMs)
			}

			if (_statusFlow.value == LiveStatus.MatchEnded) {
				AppLogger.debug(TAG, "startPolling: match already ended after first load", false)
				return@launch
			}

			// If the server still reports not started after the start time has passed, the match
			// is marked finished and polling stops.
			if (_statusFlow.value == LiveStatus.MatchNotStart && matchStartTimeMs > 0 &&
				System.currentTimeMillis() > matchStartTimeMs
			) {
				AppLogger.debug(TAG, "startPolling: match start time in the past but still MatchNotStart, treating as finished", false)
				_isMatchFinished.value = true
				return@launch
			}

			while (isActive) {
				// Not started polls every 10 seconds and live polls every 3 minutes; ended leaves
				// the loop.
				val intervalMs = when (_statusFlow.value) {
					// 10s interval poll when not started
					LiveStatus.MatchNotStart -> 10000L
					// 3min interval when in game
					LiveStatus.MatchIng -> 3 * 60 * 1000L
					LiveStatus.MatchEnded -> return@launch
				}
				delay(intervalMs)
				// Checked after the delay because the finished flag can be set elsewhere during
				// the wait, for example by applyLiveStatus.
				if (_isMatchFinished.value) return@launch

				loadMatchDetail()
				if (_isMatchFinished.value) return@launch

				if (_statusFlow.value == LiveStatus.MatchNotStart && matchStartTimeMs > 0 &&
					System.currentTimeMillis() > matchStartTimeMs
				) {
					AppLogger.debug(TAG, "polling: still MatchNotStart after start time passed, treating as finished", false)
					_isMatchFinished.value = true
					return@launch
				}
			}
		}
	}

	/** Restore the remaining preview time for the current match. */
	fun initPreviewState() {
		val maxSeconds = getMaxPreviewSecondsFromConfig()
		// VIP users always get the full configured window and nothing is read from PreviewStore.
		if (TvServiceLocator.isVip()) {
			previewSecondsFlow.value = maxSeconds
			previewEndedFlow.value = false
			previewStartTimeMs = 0L
			return
		}

		if (currentMatchId.isEmpty()) return

		val remaining = PreviewStore.getRemainingSeconds(
			currentMatchId,
			maxSeconds
		)
		previewSecondsFlow.value = remaining
		// Zero or fewer remaining seconds marks the match consumed, so startPreviewCountdown will
		// refuse it later.
		previewEndedFlow.value = remaining <= 0
		previewStartTimeMs = 0L

		if (remaining <= 0) {
			PreviewStore.markConsumed(currentMatchId)
			previewEndedFlow.value = true
			AppLogger.debug(TAG, "[TV_LIVE] initPreviewState: preview consumed, matchId=$currentMatchId", false)
		} else {
			AppLogger.debug(TAG, "[TV_LIVE] initPreviewState: remainingSeconds=$remaining matchId=$currentMatchId", false)
		}
	}

	/** Persist the remaining preview seconds for the current match. */
	fun savePreviewState() {
		if (TvServiceLocator.isVip()) return
		if (currentMatchId.isEmpty()) return

		// Once the preview has ended, the stored value is left as the countdown loop last wrote
		// it.
		if (previewEndedFlow.value) return

			// Clamping keeps the saved value within [0, max] even if the configured maximum is now
			// smaller than the current seconds.
			val savedSeconds = previewSecondsFlow.value.coerceIn(0, getMaxPreviewSecondsFromConfig())
			PreviewStore.saveRemainingSeconds(
				currentMatchId,
				savedSeconds
			)
	}

	/**
	 * Only the jobs stop; the status, texts and preview flags keep their last values.
	 */
	fun stopAllJobs() {
		pollingJob?.cancel()
		pollingJob = null
		countdownJob?.cancel()
		countdownJob = null
		cancelPreviewCountdown()
	}

	fun handleVipStateChanged(isVip: Boolean) {
		if (isVip) {
			cancelPreviewCountdown()
			previewStartTimeMs = 0L
			previewSecondsFlow.value = getMaxPreviewSecondsFromConfig()
			previewEndedFlow.value = false
			AppLogger.debug(TAG, "handleVipStateChanged: vip enabled, clear preview state", false)
			return
		}

		// On losing VIP, the preview starts only for a live, unfinished match with preview time
		// left and no preview job running.
		if (_statusFlow.value == LiveStatus.MatchIng && !_isMatchFinished.value &&
			!previewEndedFlow.value && previewJob == null
		) {
			startPreviewCountdown()
		}
	}

	fun startCountdown(startTimeStr: String?) {
		if (startTimeStr == null) return
		// The start time is epoch milliseconds as a string; null or non-numeric input leaves the
		// countdown text unchanged.
		val startTimeMs = startTimeStr.toLongOrNull() ?: return

		countdownJob?.cancel()
		countdownJob = viewModelScope.launch {
			while (isActive) {
				val diffMs = startTimeMs - System.currentTimeMillis()
				// When the start time is reached, the text stays at "0m" and the loop ends.
				if (diffMs <= 0) {
					_countdownText.value = "0m"
					break
				}
				_countdownText.value = formatRemaining(diffMs)
				delay(1000)
			}
		}
	}

	/** Start preview countdown and persist state after consumption. */
	fun startPreviewCountdown() {
		previewJob?.cancel()

		val maxPreviewSeconds = getMaxPreviewSecondsFromConfig()
		val clampedRemaining = previewSecondsFlow.value.coerceIn(0, maxPreviewSeconds)

		// Preview is only allowed when remaining > 0 and not consumed yet
		if (clampedRemaining <= 0 || PreviewStore.isConsumed(currentMatchId)) {
			previewSecondsFlow.value = 0
			previewEndedFlow.value = true
			// Make sure the consumed state is recorded
			PreviewStore.markConsumed(currentMatchId)
			AppLogger.debug(TAG, "[TV_LIVE] startPreviewCountdown: preview already consumed, matchId=$currentMatchId", false)
			return
		}

		previewEndedFlow.value = false

		val previewWindowMs = maxPreviewSeconds * 1000L
		// Example: with max 300 and 120 seconds remaining, elapsedMs is 180000, so the anchor is
		// set 180 s in the past and the first tick shows 120.
		if (previewStartTimeMs == 0L) {
			val elapsedMs = previewWindowMs - (clampedRemaining * 1000L)
			previewStartTimeMs = System.currentTimeMillis() - elapsedMs
		}

		previewJob = viewModelScope.launch {
			while (isActive) {
				val nowMs = System.currentTimeMillis()
				// Remaining time comes from the wall clock and the anchor, not from counting
				// ticks, so late delays do not stretch the preview.
				val elapsedSeconds = ((nowMs - previewStartTimeMs) / 1000).toInt()
				val remaining = (maxPreviewSeconds - elapsedSeconds).coerceAtLeast(0)
				previewSecondsFlow.value = remaining

				// Persist the remaining seconds on every tick
				PreviewStore.saveRemainingSeconds(
					currentMatchId,
					remaining
				)

				if (remaining <= 0) {
					previewEndedFlow.value = true
					// Mark consumed once the preview ends
					PreviewStore.markConsumed(currentMatchId)
					AppLogger.debug(TAG, "preview expired, matchId=$currentMatchId", false)
					break
				}

				delay(1000)
			}
		}
	}

	/** Start preview countdown unless the user is VIP. */
	fun maybeStartPreview() {
		if (TvServiceLocator.isVip()) return
		startPreviewCountdown()
	}

	/** Cancel preview countdown and persist state. */
	fun cancelPreviewCountdown() {
		// Saving comes first, while previewSecondsFlow still holds the last tick's value.
		savePreviewState()
		previewJob?.cancel()
		previewJob = null
	}

	fun updateMatchUi(match: BffSportMatch?, status: LiveStatus) {
		if (match == null) return

		_matchTitleText.value = formatTitle(match)
		_matchRoundText.value = match.matchRound ?: ""

		_team1AvatarUrl.value = match.team1?.avatar ?: ""
		_team2AvatarUrl.value = match.team2?.avatar ?: ""
		_team1VoteText.value = match.team1?.voteCount?.toString() ?: ""
		_team2VoteText.value = match.team2?.voteCount?.toString() ?: ""

		matchStartTimeMs = match.startTime?.toLongOrNull() ?: 0L
		_startDateText.value = formatStartDate(match.startTime)

		// Empty penalty scores count as "0"; for example "3" and empty give "Pens 3-0", while 0
		// and 0 give an empty string.
		var penalty1 = match.teamMatchInfo1?.penaltyScore ?: ""
		if (penalty1.isEmpty()) penalty1 = "0"
		var penalty2 = match.teamMatchInfo2?.penaltyScore ?: ""
		if (penalty2.isEmpty()) penalty2 = "0"
		_penaltyText.value = if (penalty1 == "0" && penalty2 == "0") "" else "Pens $penalty1-$penalty2"

		val scoreStr = formatScore(match)
		_scoreText.value = scoreStr

		// During a live match the score is shown if there is one; otherwise, and in every other
		// status, the start time HH:mm is shown.
		val displayText = when (status) {
			LiveStatus.MatchIng -> {
				if (scoreStr.isEmpty()) formatStartTime(match.startTime) else scoreStr
			}
			else -> formatStartTime(match.startTime)
		}
		_timeText.value = displayText

		_team1NameText.value = match.team1?.name ?: ""
		_team2NameText.value = match.team2?.name ?: ""

		val playPath = match.playPath
		// A non-empty playSource list wins; otherwise a single "default" entry is built from
		// playPath, and if both are missing the list is empty.
		val playSource = match.playSource?.takeIf { it.isNotEmpty() } ?: if (!playPath.isNullOrEmpty()) {
			listOf(BffSportVideo("default", null, match.playPath, null, null, null, null))
		} else {
			emptyList()
		}
		_playSource.value = playSource
	}

	fun formatScore(match: BffSportMatch): String {
		val score1 = match.team1?.score ?: ""
		val score2 = match.team2?.score ?: ""
		// Example: scores "2" and missing give "2 - "; both missing give an empty string.
		return if (score1.isNotEmpty() || score2.isNotEmpty()) "$score1 - $score2" else ""
	}

	fun formatTitle(match: BffSportMatch): String {
		val league = match.league ?: ""
		val team1 = match.team1?.name ?: ""
		val team2 = match.team2?.name ?: ""
		val leagueText = if (league.isNotEmpty()) "$league - " else ""
		// Example: league "L", teams "A" and "B" give "L - A VS B"; with no league this is "A VS
		// B".
		return "$leagueText$team1 VS $team2"
	}

	fun formatRemaining(diffMs: Long): String {
		// Adding 59000 ms rounds up to whole minutes for a gap of at least one second. Example:
		// 90061000 ms becomes 1502 minutes, which is 1 day, 1 hour and 2 minutes, giving "1d 1h
		// 2m".
		val totalMinutes = (diffMs + 59000) / (60 * 1000)
		val days = totalMinutes / (60 * 24)
		val hours = (totalMinutes % (60 * 24)) / 60
		val minutes = totalMinutes % 60

		return buildString {
			if (days > 0) append("${days}d ")
			if (hours > 0) append("${hours}h ")
			append("${minutes}m")
		}
	}

	fun formatStartDate(startTimeStr: String?): String {
		if (startTimeStr == null) return ""
		val ms = startTimeStr.toLongOrNull() ?: return ""
		// A month abbreviation with a two-digit day, in US locale and the zone from
		// TimeZoneProvider; a missing or non-numeric start time gives an empty string.
		val formatter = SimpleDateFormat("MMM dd", Locale.US).apply {
			timeZone = TimeZoneProvider.currentTimeZone()
		}
		return formatter.format(Date(ms))
	}

	fun formatStartTime(startTimeStr: String?): String {
		if (startTimeStr == null) return ""
		val ms = startTimeStr.toLongOrNull() ?: return ""
		// Twenty-four-hour clock in the provider's zone, used as timeText when no live score is
		// shown.
		val formatter = SimpleDateFormat("HH:mm", Locale.US).apply {
			timeZone = TimeZoneProvider.currentTimeZone()
		}
		return formatter.format(Date(ms))
	}

	fun getMaxPreviewSecondsFromConfig(): Int {
		val config = ConfigManager.getInstance().getConfig(BTN_EVENTS_PREMIUM)
		// A missing config entry or a value that does not parse as an integer gives 300.
		return config?.value?.toIntOrNull() ?: MAX_PREVIEW_SECONDS
	}
}
