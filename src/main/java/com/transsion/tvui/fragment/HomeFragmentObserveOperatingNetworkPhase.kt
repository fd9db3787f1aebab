/*
 * Forwards each event phase from the home view model to the fragment for rendering.
 */
package com.transsion.tvui.fragment

internal suspend fun observeHomeOperatingNetworkPhase(fragment: HomeFragment) {
  fragment.viewModelOf().getEventFlow().collect { phase ->
    fragment.renderOperatingPhase(phase)
  }
}
