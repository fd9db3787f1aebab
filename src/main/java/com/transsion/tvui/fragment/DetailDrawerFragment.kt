/*
 * Fills the extra-details drawer from the activity-scoped DetailPlayerViewModel, the same instance
 * the detail page uses, so both read one subject info state and one recommendation state.
 * bindViews sets up two horizontal lists and starts two collections. One collection fills the text
 * fields and cast from a successful subject info. The other fills the recommendation row.
 * subjectInfo and recommendations are open, so a subclass can feed other flows into the same
 * views.
 */
package com.transsion.tvui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.DetailDrawerBinding
import com.therouter.TheRouter
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvui.adapter.StaffAdapter
import com.transsion.tvui.adapter.SubjectAdapter
import com.transsion.tvui.viewmodel.DetailPlayerViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import resource.Resource

/**
 * 「更多详情」抽屉：标题与信息、简介、演职员（[StaffAdapter]）与推荐（[SubjectAdapter]）。返回键关闭（Activity 弹栈）。
 */
open class DetailDrawerFragment : BaseFragment<DetailDrawerBinding>() {

    private val detailViewModel: DetailPlayerViewModel by activityViewModels()

    /** 作品信息。 */
    protected open fun subjectInfo(): Flow<Resource<BffSubjectInfo>> = detailViewModel.subjectInfo

    /** 推荐的作品。 */
    protected open fun recommendations(): Flow<List<BffSubjectInfo>> =
        detailViewModel.detailRecState.map { (it as? Resource.Success)?.data?.items.orEmpty() }

    override fun createBinding(inflater: LayoutInflater): DetailDrawerBinding = DetailDrawerBinding.inflate(inflater)

    override fun bindViews(view: View, savedInstanceState: Bundle?) {
        val b = binding ?: return
        val staffAdapter = StaffAdapter()
        // A recommended title opens a new detail page with pageFrom detail_drawer; the position
        // argument is ignored.
        val recommendAdapter = SubjectAdapter { item, _ ->
            TheRouter.build("/tv/detail_player")
                .withString("subjectId", item.subjectId)
                .withInt("subjectType", item.subjectType)
                .withString("pageFrom", "detail_drawer")
                .navigation(requireActivity())
        }
        b.rvDrawerCast.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        b.rvDrawerCast.adapter = staffAdapter
        b.rvRecommend.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        b.rvRecommend.adapter = recommendAdapter
        // Both collections run in the view's lifecycle scope. They end when the view is destroyed
        // and, unlike repeatOnLifecycle, keep running while the view is stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            subjectInfo().collect { state ->
                val info = (state as? Resource.Success)?.data ?: return@collect
                b.tvDrawerTitle.text = info.title.orEmpty()
                b.tvDrawerRating.text = info.imdbRatingValue.orEmpty()
                // Only the first four characters of releaseDate are shown, as the year.
                b.tvDrawerYear.text = info.releaseDate?.take(4).orEmpty()
                b.tvDrawerGenre.text = info.genre.orEmpty()
                b.tvOverviewContent.text = info.description.orEmpty()
                val staff = info.staffList.orEmpty()
                staffAdapter.setStaffList(staff)
                // The cast label hides when the staff list is empty.
                b.tvCastLabel.visibility = if (staff.isEmpty()) View.GONE else View.VISIBLE
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            recommendations().collect { items ->
                recommendAdapter.setItems(items)
                b.tvForYouTitle.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Focus starts on the overview text.
     */
    override fun getDefaultFocusView(): View? = binding?.tvOverviewContent
}
