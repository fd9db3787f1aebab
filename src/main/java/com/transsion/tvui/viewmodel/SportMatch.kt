package com.transsion.tvui.viewmodel

/**
 * One card of the Home sports row: the teams, the score (live) or kick-off time (upcoming), the penalty scores shown
 * when the match is decided on penalties, and whether it is live.
 */
data class SportMatch(
    val id: String,
    val matchId: String,
    val matchRound: String,
    val homeName: String,
    val homeLogo: String,
    val awayName: String,
    val awayLogo: String,
    val score: String,
    val date: String,
    val hScore: String,
    val aScore: String,
    val isDisplayFinal: Boolean,
    val bottomStatus: HomeSportBottomStatus,
)
