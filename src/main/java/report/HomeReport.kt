/*
 * Turns home-shell analytics events (a click on a page element, the selection of a tab) into info
 * log lines under the "HomeReport" tag, one line per event.
 */
package report

import logging.AppLogger

/** Analytics of the home shell (tab selection, top-bar clicks); no analytics SDK here, so events are logged. */
object HomeReport {
    fun reportClick(page: String, element: String, type: String) {
        AppLogger.info("HomeReport", "click page=$page element=$element type=$type")
    }

    fun reportTabSelect(tabId: String, name: String, position: Int) {
        AppLogger.info("HomeReport", "tab_select id=$tabId name=$name position=$position")
    }
}
