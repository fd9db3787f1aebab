/*
 * Fills the DetailDrawerFragment with the short drama's info from the activity-scoped
 * ShortTvDetailViewModel, so the drawer shows the same load as the player page. Its recommendation
 * flow emits a single empty list and then completes.
 */
package com.transsion.tvui.fragment

import androidx.fragment.app.activityViewModels
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import resource.Resource

/** 短剧的「更多详情」抽屉：短剧信息，没有推荐。 */
class ShortTvDetailDrawerFragment : DetailDrawerFragment() {

    private val shortTvViewModel: ShortTvDetailViewModel by activityViewModels()

    override fun subjectInfo(): Flow<Resource<BffSubjectInfo>> = shortTvViewModel.shortInfo

    override fun recommendations(): Flow<List<BffSubjectInfo>> = flowOf(emptyList())

    companion object {
        fun newInstance(): ShortTvDetailDrawerFragment = ShortTvDetailDrawerFragment()
    }
}
