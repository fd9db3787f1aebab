/*
 * Each event becomes one log line under the ChannelReporter tag. Exposures go out at debug level
 * and clicks at info.
 */
package report

import logging.AppLogger

/** Analytics of a channel page (exposures and clicks of titles and operating rows); logged, no analytics SDK here. */
object ChannelReporter {
    fun reportItemExposure(page: String, contentId: String, contentType: Int, position: Int, optId: String, optTitle: String, optType: String) {
        // The operating row is written as id/title/type, for example opt=12/Top/list.
        AppLogger.debug("ChannelReporter", "item_exposure page=$page id=$contentId type=$contentType pos=$position opt=$optId/$optTitle/$optType")
    }

    fun reportItemClick(page: String, contentId: String, contentType: Int, position: Int, source: String, optId: String, optTitle: String, optType: String) {
        // source sits between position and the row fields, so click lines have a different field
        // order from exposure lines.
        AppLogger.info("ChannelReporter", "item_click page=$page id=$contentId type=$contentType pos=$position source=$source opt=$optId/$optTitle/$optType")
    }

    fun reportOptExposure(page: String, optId: String, optType: String) {
        AppLogger.debug("ChannelReporter", "opt_exposure page=$page opt=$optId type=$optType")
    }

    fun reportOptClick(page: String, optId: String, optType: String) {
        AppLogger.info("ChannelReporter", "opt_click page=$page opt=$optId type=$optType")
    }

    fun reportOpsItemExposure(page: String, opItemId: String, contentType: Int, position: Int, optId: String, optTitle: String, source: String, subjectType: String) {
        // Here the row is written as id/title only, followed by source and subjectType.
        AppLogger.debug("ChannelReporter", "ops_item_exposure page=$page item=$opItemId pos=$position opt=$optId/$optTitle source=$source subjectType=$subjectType")
    }
}
