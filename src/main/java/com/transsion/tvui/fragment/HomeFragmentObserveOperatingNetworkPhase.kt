package com.transsion.tvui.fragment

private suspend fun observeHomeOperatingNetworkPhase(fragment: HomeFragment) {
  // Renders every phase emission in order; suspends until the collecting coroutine is cancelled.
  fragment.viewModelOf().operatingNetworkPhase.collect { phase ->
    fragment.renderOperatingPhase(phase)
  }
}
