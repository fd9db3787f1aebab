/*
 * Asks the player view model to auto-play the next episode, then logs whether it switched.
 */
package com.transsion.tvui.fragment

import logging.AppLogger

internal suspend fun DetailFragment.handlePlayerCompletion() {
    val handled = playerViewModel.autoPlayNextEpisodeIfAvailable("detail")
    AppLogger.logger.log("DetailFragment", "详情页自动连播处理完成: switched=$handled")
}
