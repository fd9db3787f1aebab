/*
 * Starts the full-screen fragment's observers as sibling coroutines in the receiver scope, so they
 * run concurrently, are cancelled with that scope, and this function returns right after launching
 * them. Short-TV mode picks one set of observers; three more run in either mode.
 */
package com.transsion.tvui.fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.observeViewModelJobs(fragment: FullScreenFragment) {
  // The mode is read once here, so a later change of mode doesn't swap the observers already
  // running.
  if (fragment.shortTvModeOf()) {
    launch { observeViewModelPart1(fragment) }
    launch { observeViewModelPart2(fragment) }
    launch { observeViewModelPart3(fragment) }
    launch { observeViewModelPart4(fragment) }
  } else {
    launch { observeViewModelPart5(fragment) }
    launch { observeViewModelPart6(fragment) }
    launch { observeViewModelPart7(fragment) }
    launch { observeViewModelPart8(fragment) }
    launch { fragment.observeDubInfoOf() }
  }
  launch { observeViewModelPart10(fragment) }
  launch { observeViewModelPart11(fragment) }
  launch { observeViewModelPart12(fragment) }
}
