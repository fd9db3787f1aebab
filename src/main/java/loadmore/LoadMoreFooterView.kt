package loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The footer under a paged grid's last row: a spinner while the next page loads, a retry line
 * when it failed, an end line once the list is complete (the library's plain footer views).
 */
class LoadMoreFooterView : BaseLoadMoreView() {
    private val views = SimpleLoadMoreView()

    override fun getRootView(parent: ViewGroup): View = views.getRootView(parent)
    override fun getLoadingView(holder: BaseViewHolder): View = views.getLoadingView(holder)
    override fun getLoadComplete(holder: BaseViewHolder): View = views.getLoadComplete(holder)
    override fun getLoadEndView(holder: BaseViewHolder): View = views.getLoadEndView(holder)
    override fun getLoadFailView(holder: BaseViewHolder): View = views.getLoadFailView(holder)
}
