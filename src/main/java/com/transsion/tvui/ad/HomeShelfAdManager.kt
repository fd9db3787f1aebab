/*
 * Inserts a native ad row into a section's LinearLayout at a given index, loads it through a
 * bidding manager, and reloads it on an interval set in remote config. ensureAdRowInSection is the
 * entry point: it creates or removes the row, then starts the first load or a refresh once the
 * interval has passed. setVisible makes the same interval check when the page is shown again.
 * Every load goes through one reused BiddingNativeManager; its listener hides the row on failure
 * or calls renderAdRow on success, which keeps the material and host view that simulateAdClick
 * replays. release drops the row, the manager and the shared H5 click interceptor.
 */
package com.transsion.tvui.ad

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.wrapperad.WrapperAdProvider
import config.RemoteConfig
import app.binding.HomeAdShelfRowBinding
import focus.FocusScaleHelper
import focus.ScrollFocusHelper
import kotlinx.coroutines.launch
import listener.BiddingAdListener
import logging.AppLogger

/**
 * 首页货架式广告位管理器。
 *
 * 负责将货架式原生广告行动态插入到分区容器的指定位置，
 * 并管理广告的加载、刷新、点击与焦点联动。
 */
class HomeShelfAdManager(
    private val activity: FragmentActivity,
    private val childFragmentManager: FragmentManager,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val onAdVisibilityChanged: (() -> Unit)?,
) {
    companion object

    /**
     * Null whenever no row is in the container; most public methods then return early or return a
     * default value.
     */
    private var binding: HomeAdShelfRowBinding? = null
    /**
     * Created on the first load and reused until release; renderAdRow also passes it to
     * bindNativeView.
     */
    private var biddingManager: BiddingNativeManager? = null
    /**
     * Material from the last successful render; simulateAdClick passes it, so it stays null until
     * a render succeeds.
     */
    private var currentMaterial: BiddingIntermediateMaterialBean? = null
    /**
     * Host view from the last successful render, replaced on each render and passed to simulated
     * clicks.
     */
    private var adView: AdHostView? = null
    private var visible = false
    /**
     * Stamped when a load starts, not when it ends, so a failed load also waits out the full
     * interval; 0 means no load has started for the current row.
     */
    private var lastLoadTimeMillis = 0L
    /**
     * Set when a load starts and cleared by either listener callback; while it is true, further
     * load requests are dropped.
     */
    private var loading = false

    /**
     * 从 RemoteConfig 动态获取广告刷新间隔（单位：毫秒）。
     * 固定：sceneAlias = "HomeShelfNativeScene"，paramKey = "refreshInterval"。
     */
    private fun getRefreshIntervalMillis(): Long {
        // The config value is in seconds with a default of 300, so the default interval is 300 ×
        // 1000 = 300000 ms.
        val intervalSeconds = RemoteConfig.getInt("HomeShelfNativeScene", "refreshInterval", 300)
        return intervalSeconds * 1000L
    }

    fun release() {
        // Clears the interceptor on the shared provider that ensureAdRowInSection installed when
        // it created the row.
        WrapperAdProvider.setH5ClickInterceptor(null)
        biddingManager?.destroy()
        biddingManager = null
        currentMaterial = null
        binding = null
        adView = null
    }

    /**
     * 确保广告行已动态添加到 sectionContainer 中对应位置。
     * 首次创建 ViewBinding 并插入，重复调用复用已有实例；索引超出范围时移除广告行。
     *
     * @param sectionContainer 目标分区的根 LinearLayout
     * @param insertionIndex   广告插入的索引位置
     * @param sectionRowCount  分区原有行数
     * @param rowGapDp         行间距（dp）
     * @param dpToPx           dp→px 转换函数
     * @param scrollView       页面滚动容器，用于焦点滚动联动
     */
    fun ensureAdRowInSection(
        sectionContainer: LinearLayout,
        insertionIndex: Int,
        sectionRowCount: Int,
        rowGapDp: Int,
        dpToPx: (Int) -> Int,
        scrollView: NestedScrollView?,
    ) {
        // index判定,不合适则移除广告
        if (insertionIndex < 0 || insertionIndex >= sectionRowCount) {
            // index超出范围
            binding?.let { existingBinding ->
                sectionContainer.removeView(existingBinding.root)
            }
            // Valid indexes are 0 to sectionRowCount - 1, so the ad always sits before an existing
            // row; for example, index 3 with 3 rows removes it. A later valid call inflates a
            // fresh row, and biddingManager is kept.
            binding = null
            return
        }
        if (binding == null) {
            // 容器尚未创建，执行 inflate 并插入子容器
            val inflater = activity.layoutInflater
            // attachToParent is false, so the layout params set below apply and addView decides
            // the position.
            val newBinding = HomeAdShelfRowBinding.inflate(inflater, sectionContainer, false)

            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(20)
                bottomMargin = dpToPx(20)
                rightMargin = dpToPx(58)
            }
            newBinding.root.layoutParams = layoutParams
            // Inserting at insertionIndex pushes the section's original row at that index down by
            // one, so the ad sits directly above it.
            sectionContainer.addView(newBinding.root, insertionIndex)

            binding = newBinding
            // Resetting to 0 makes the check below treat this row as never loaded, even if an
            // earlier row was.
            lastLoadTimeMillis = 0L

            // Scroll-on-focus only happens when a scrollView was given; with null, focus still
            // changes but nothing scrolls.
            FocusScaleHelper.bindFocusListener(newBinding.homeAdRowContainer) { view, hasFocus ->
                if (hasFocus && scrollView != null) {
                    ScrollFocusHelper.scrollToDescendant(scrollView, view)
                }
            }

            val adManager = this
            // Only the key-up of center or enter triggers the click and is consumed; the matching
            // key-down returns false and goes to default handling.
            newBinding.homeAdRowContainer.setOnKeyListener { _, keyCode, event ->
                if (
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                    && event.action == KeyEvent.ACTION_UP
                ) {
                    adManager.simulateAdClick()
                    true
                } else {
                    false
                }
            }

            // Each H5 link the provider sends here opens the popup in this manager's
            // childFragmentManager; showIfReady skips duplicates and blank links, but the lambda
            // returns true either way.
            WrapperAdProvider.setH5ClickInterceptor { h5Url, pendingTransition ->
                HomeShelfAdPopupDialogFragment.showIfReady(childFragmentManager, h5Url)
                true
            }

            AppLogger.info("HomeShelfAdManager", "ensureAdRowInSectionContainer() --> 广告行已创建并插入", false)
        }
        // 按刷新间隔重新加载广告（间隔值来自 RemoteConfig）
        if (lastLoadTimeMillis == 0L) {
            // 尚未加载过，首次加载
            loadOrRefreshAdRow()
        } else {
            // With the default 300000 ms interval, a row loaded at 1,000,000 ms and checked at
            // 1,250,000 ms has elapsed 250,000 and is kept; checked at 1,300,000 ms it reloads.
            val refreshIntervalMillis = getRefreshIntervalMillis()
            val elapsed = System.currentTimeMillis() - lastLoadTimeMillis
            // 超过刷新间隔时刷新广告,否则不刷新广告
            if (elapsed >= refreshIntervalMillis) loadOrRefreshAdRow()
        }
    }

    /** 获取广告容器 View 的 ID（供焦点链串联使用） */
    fun getAdRowId(): Int = binding?.homeAdRowContainer?.id ?: View.NO_ID

    /** 模拟点击广告 */
    fun simulateAdClick() {
        // Does nothing without a row; before any successful render, both the material and the host
        // view are passed as null.
        binding?.homeAdNativeView?.simulatingClick(currentMaterial, adView)
        AppLogger.info("HomeShelfAdManager", "handleAdClick() --> simulatingClick 已触发", false)
    }

    /** 广告行是否可见 */
    fun isAdRowVisible(): Boolean = binding?.root?.visibility == View.VISIBLE

    /**
     * 加载或刷新广告行数据。
     * 调用 BiddingNativeManager 获取广告物料，成功后由 renderAdRow 渲染。
     */
    private fun loadOrRefreshAdRow() {
        // No row means nothing to fill, so no load is started.
        binding ?: return

        // Stops overlapping loadAd calls when ensureAdRowInSection and setVisible both fire during
        // one load.
        if (loading) {
            AppLogger.info("HomeShelfAdManager", "loadOrRefreshAdRow() --> 广告加载中，跳过", false)
            return
        }

        loading = true
        lastLoadTimeMillis = System.currentTimeMillis()

        // The manager and its listener are built once and reused for every refresh. The listener
        // reads the current binding when it runs.
        if (biddingManager == null) {
            biddingManager = BiddingNativeManager().apply {
                setSceneId("HomeShelfNativeScene")
                setActivity(activity)
                setListener(object : BiddingAdListener() {
                    override fun onLoadFailed(errorCode: TAdErrorCode?) {
                        super.onLoadFailed(errorCode)
                        AppLogger.warn(
                            "HomeShelfAdManager",
                            "loadOrRefreshAdRow() --> 广告加载失败: ${errorCode?.errorMessage ?: ""}",
                            false
                        )
                        // Clearing the flag lets the next interval check start a new load.
                        loading = false
                        // Hides rather than removes the row, so isAdRowVisible reports false and
                        // setNextFocusLinks returns early until a later load succeeds.
                        binding?.root?.visibility = View.GONE
                        // Tells the owner that the row's visibility has changed.
                        onAdVisibilityChanged?.invoke()
                    }

                    override fun onLoadSuccess(maxEcpmObject: BiddingIntermediateMaterialBean?) {
                        super.onLoadSuccess(maxEcpmObject)
                        AppLogger.info("HomeShelfAdManager", "loadOrRefreshAdRow() --> 广告加载成功", false)
                        loading = false
                        renderAdRow(maxEcpmObject)
                    }
                })
            }
        }

        // loadAd runs in the lifecycle scope, so it is cancelled with that lifecycle; results
        // arrive only through the listener above.
        lifecycleScope.launch {
            biddingManager?.loadAd()
        }
    }

    /**
     * 使用 BiddingNative 物料渲染广告行 View。
     * 通过 NativeWrapperAdView.bindNativeView 绑定原生广告物料。
     */
    private fun renderAdRow(maxEcpmObject: BiddingIntermediateMaterialBean?) {
        val b = binding ?: return

        // A success with no material is treated like a failure for display: the row is hidden.
        if (maxEcpmObject == null) {
            AppLogger.warn("HomeShelfAdManager", "renderAdRow() --> maxEcpmObject 为 null", false)
            b.root.visibility = View.GONE
            return
        }

        currentMaterial = maxEcpmObject

        // 创建 AdHostView 并绑定原生广告物料
        val adHostView = AdHostView(activity)
        adView = adHostView

        b.homeAdNativeView.bindNativeView(
            biddingManager,
            adHostView,
            maxEcpmObject
        )

        // The row is shown only after the material is bound, so an empty row is never displayed.
        b.root.visibility = View.VISIBLE

        AppLogger.info("HomeShelfAdManager", "renderAdRow() --> 广告渲染完成", false)

        onAdVisibilityChanged?.invoke()
    }

    /**
     * 请求广告容器获取焦点。
     * @return 是否成功获取焦点
     */
    fun requestAdRowFocus(): Boolean {
        val b = binding ?: return false
        // Returns false without a row or when the container is not visible; otherwise it returns
        // what requestFocus returns.
        if (b.homeAdRowContainer.visibility != View.VISIBLE) return false
        return b.homeAdRowContainer.requestFocus()
    }

    /**
     * 设置广告可见性。
     *
     * 设为可见时，若已超过刷新间隔则立即刷新。
     */
    fun setVisible(visible: Boolean) {
        this.visible = visible
        // lastLoadTimeMillis > 0 limits this to rows that have already started a load; the first
        // load stays with ensureAdRowInSection.
        if (visible && binding != null && lastLoadTimeMillis > 0L) {
            val refreshIntervalMillis = getRefreshIntervalMillis()
            val elapsed = System.currentTimeMillis() - lastLoadTimeMillis
            if (elapsed >= refreshIntervalMillis) {
                AppLogger.info("HomeShelfAdManager", "setVisible() --> 已超过刷新间隔，立即刷新广告", false)
                loadOrRefreshAdRow()
            }
        }
    }
    //  焦点联动配对区域
    /**
     * 设置广告容器焦点链向上下的关系。
     *
     * @param insertionIndex               广告插入索引位置
     * @param sectionRowCount              分区原有行数
     * @param getSectionRecyclerId         获取指定子内容的 RecyclerView id
     * @param bottomButtonId               底部按钮 id（插入位置之后没有分区行时焦点下移目标）
     * @param topViewId                    按上键时焦点跳转的 View id
     */
    fun setNextFocusLinks(
        insertionIndex: Int,
        sectionRowCount: Int,
        getSectionRecyclerId: (Int) -> Int,
        bottomButtonId: Int,
        topViewId: Int,
    ) {
        val b = binding ?: return
        // A hidden row, for example after a failed load, keeps whatever links it had before.
        if (b.root.visibility != View.VISIBLE) return

        // nextFocusUp ：按上键时焦点跳到 上一个的推荐区域
        b.homeAdRowContainer.nextFocusUpId =
            topViewId
        // nextFocusDown ：按下键时焦点跳到 下一个的推荐区域
        b.homeAdRowContainer.nextFocusDownId = when {
            // Because the ad was inserted at insertionIndex, the section row below it is the one
            // at that original index; for example, index 2 with 4 rows links down to
            // getSectionRecyclerId(2), and index 4 links to bottomButtonId.
            insertionIndex < sectionRowCount -> getSectionRecyclerId(insertionIndex)
            else -> bottomButtonId
        }
    }
    
}
