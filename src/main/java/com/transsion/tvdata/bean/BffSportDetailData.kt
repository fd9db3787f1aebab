/*
 * Models of the sports row and of one match's detail. Row items and the detail match share the
 * team types, and scores, times, rounds and status all arrive as text, so any arithmetic needs
 * parsing first.
 */
package com.transsion.tvdata.bean

import androidx.annotation.Keep

/** The sports row: a competition name and its matches. */
@Keep
data class BffSportAggregateData(
    val matchName: String? = null,
    val matchList: List<BffSportMatchItem>? = null
)

/** status: MatchNotStart, MatchIng or MatchEnded; startTime in epoch milliseconds as text. */
@Keep
data class BffSportMatchItem(
    val id: String? = null,
    val status: String? = null,
    val startTime: String? = null,
    val arrangedTime: String? = null,
    val timeDesc: String? = null,
    val matchRound: String? = null,
    val team1: BffSportTeam? = null,
    val team2: BffSportTeam? = null,
    val teamMatchInfo1: BffTeamMatchInfo? = null,
    val teamMatchInfo2: BffTeamMatchInfo? = null
)

/**
 * One side of a match; score is text, and voteCount is null when it is missing.
 */
@Keep
data class BffSportTeam(
    val name: String? = null,
    val score: String? = null,
    val avatar: String? = null,
    val voteCount: Long? = null
)

/**
 * Extra data for one team in a match; penaltyScore is text and null when the answer leaves it out.
 */
@Keep
data class BffTeamMatchInfo(
    val penaltyScore: String? = null
)

/** One match with its play lines. */
@Keep
data class BffSportDetailData(
    val match: BffSportMatch? = null
)

/**
 * The detail form of a match, which adds league and play lines to the row item's fields;
 * playSource lists the lines and playPath is a separate path string.
 */
@Keep
data class BffSportMatch(
    val id: String? = null,
    val status: String? = null,
    val startTime: String? = null,
    val matchRound: String? = null,
    val league: String? = null,
    val team1: BffSportTeam? = null,
    val team2: BffSportTeam? = null,
    val teamMatchInfo1: BffTeamMatchInfo? = null,
    val teamMatchInfo2: BffTeamMatchInfo? = null,
    val playPath: String? = null,
    val playSource: List<BffSportVideo>? = null
)

/** A play line of a match. */
@Keep
data class BffSportVideo(
    val id: String? = null,
    val title: String? = null,
    val path: String? = null,
    val format: String? = null,
    val resolution: String? = null,
    val cover: String? = null,
    val lang: String? = null
)
