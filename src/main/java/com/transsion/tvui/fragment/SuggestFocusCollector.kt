/*
 * Moves focus to the first suggestion on each event unless the fragment's focus is locked.
 */
package com.transsion.tvui.fragment

import binding.SearchBinding

import kotlinx.coroutines.flow.FlowCollector

class SuggestFocusCollector(
    private val fragment: SearchFragment,
    private val binding: SearchBinding
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        updateSuggestFocus(value)
    }

    private fun updateSuggestFocus(value: Unit) {
        // A locked focus makes the whole event a no-op: the stage and the pending flag stay
        // untouched.
        if (!fragment.isFocusLocked()) {
            fragment.setFocusStage(SearchFragment.SearchFocusStage.SUGGEST)
            val handled = fragment.focusFirstSuggest(binding)
            // Nothing in the suggestions took focus: fall back to the keyboard stage.
            if (!handled) {
                // The stage was set to SUGGEST above; a failed attempt ends with the pending flag
                // set, focusSuggestAt tried at getSuggestFocusTarget(), and the stage overwritten
                // with KEYBOARD.
                fragment.setSuggestFocusPending(true)
                fragment.focusSuggestAt(fragment.getSuggestFocusTarget())
                fragment.setFocusStage(SearchFragment.SearchFocusStage.KEYBOARD)
            }
        }
    }
}
