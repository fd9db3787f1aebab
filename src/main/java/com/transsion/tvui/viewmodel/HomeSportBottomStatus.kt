package com.transsion.tvui.viewmodel

/**
 * 底部状态类型：区分未开始和直播中
 */
enum class HomeSportBottomStatus { LIVE, UPCOMING }
