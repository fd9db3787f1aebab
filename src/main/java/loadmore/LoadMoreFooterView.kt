package loadmore

import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView

/**
 * The footer under a paged grid's last row: a spinner while the next page loads, a retry line
 * when it failed, an end line once the list is complete (the library's plain footer).
 */
typealias LoadMoreFooterView = SimpleLoadMoreView
