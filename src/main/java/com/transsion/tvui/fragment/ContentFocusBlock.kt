package com.transsion.tvui.fragment

private class ContentFocusBlock(
    private val fragment: SearchFragment
) {
    /**
     * Suspends for as long as the flow keeps emitting; each emission focuses content.
     */
    suspend fun run() {
        fragment.getResultsViewModel().c().collect(ContentFocusCollector(fragment))
    }
}
