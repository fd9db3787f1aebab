/*
 * Collects the home view model's UI state and renders each state on the fragment after logging it,
 * skipping states while the activity is missing or finishing.
 */
package com.transsion.tvui.fragment

import logging.AppLogger

internal suspend fun observeHomeData(fragment: HomeFragment) {
  fragment.viewModelOf().getUiStateFlow().collect { homeState ->
    val homeActivity = fragment.activityOf() ?: return@collect
    AppLogger.log(
      "HomeFragment",
      "[TV_TAB] observeHomeData.collect: isOperatingLoading=${homeState.isOperatingLoading}, " +
        "isOperatingNetworkError=${homeState.isOperatingError}, " +
        "isVisible=${fragment.isVisible}, isResumed=${fragment.isResumed}",
    )
    if (homeActivity.isFinishing) {
      return@collect
    }
    fragment.renderHomeState(homeState)
  }
}
