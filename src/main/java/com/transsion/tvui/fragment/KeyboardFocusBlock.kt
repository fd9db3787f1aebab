package com.transsion.tvui.fragment

private class KeyboardFocusBlock(
    private val fragment: SearchFragment
) {
    /**
     * Suspends while collecting keyboard-focus signals from the results view model.
     */
    suspend fun run() {
        fragment.getResultsViewModel().e().collect(KeyboardFocusCollector(fragment))
    }
}
