/*
 * Runs the main TV screen: a top bar with search, favorite, premium and setting buttons, a
 * horizontal row of tabs, and one fragment per tab in a shared container. Tabs are first built
 * from a fixed default list, then replaced by tabs fetched from the server. If the result arrives
 * while fragment transactions cannot be committed, it is parked and applied on the next resume.
 * Every rebuild goes through removeAllFragments, whose continuation may run at once or after a
 * post, and then onTabSelected. onTabSelected switches the shown fragment, restyles the tabs,
 * resets the top bar and sets where DPAD-down focus lands. Once a rebuild has finished, tabInfos,
 * tabViews and tabFragments line up by position and currentIndex indexes all three. Remote-control
 * keys are routed to the live TV page in dispatchKeyEvent or across the top bar in onKeyDown. Each
 * resume checks the license and may replace the whole task with the license screen.
 */
package com.transsion.subroom.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.community.oneroom.AppUpdateService
import com.community.oneroom.LicenseActivity
import com.community.oneroom.LicenseService
import com.community.oneroom.MainActivity.LicenseRunnable
import com.therouter.TheRouter
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.ad.hi.AdInitListener
import com.transsion.ad.hi.HiSavanaAdManager
import com.transsion.baselib.report.launch.LaunchPrefs
import com.transsion.baseui.R.color
import com.transsion.baseui.R.drawable
import com.transsion.baseui.activity.BaseActivity
import com.transsion.baseui.util.DoublePressHelper
import com.transsion.player.config.RenderType
import com.transsion.startup.pref.consume.AppStartDotState
import com.transsion.startup.pref.consume.AppStartReport
import com.transsion.subroom.R
import com.transsion.subroom.ad.MainPopupDialogFragment
import com.transsion.subroom.config.LanguageSwitchConfig
import com.transsion.subroom.fragment.ForceUpdateFragment
import com.transsion.subroom.fragment.RegionNoticeFragment
import com.transsion.subtitle.SubtitleManager
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffTabItem
import com.transsion.tvui.constants.VipPayPageFrom
import com.transsion.tvui.fragment.ChannelFragment
import com.transsion.tvui.fragment.ChannelHostCallback
import com.transsion.tvui.fragment.HomeFragment
import com.transsion.tvui.fragment.HomeHostCallback
import com.transsion.tvui.fragment.LiveTvFragment
import com.transsion.update.ForceUpdateManager
import com.transsion.update.UpdateApkManager
import com.transsion.update.VersionCheckCallback
import com.transsion.version.update.RemoteVersionInfo

import databinding.ActivityMainBinding

import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers

import logging.AppLogger as Logger
import player.PlayerConfig
import player.PlayerConfigManager
import report.HomeReport
import vip.VipNavigator

/**
 * Besides hosting the tabs, the activity serves the home and channel fragments through their host
 * callbacks: they ask it for tab focus and tab view ids, report content scrolling so it can show
 * or hide the top bar gradient, and ask it to run the update check.
 */
class MainActivity : BaseActivity<ActivityMainBinding>() , HomeHostCallback, ChannelHostCallback {

    /**
     * Posted on the main looper in every onResume, after any earlier pending post is removed, and
     * removed again in onPause, so at most one copy is queued while the screen is in the
     * foreground.
     */
    private var licenseRunnable: Runnable? = null
    /**
     * Created in onCreate and re-created lazily in onResume if still null, so the resume path
     * never depends on onCreate having set it.
     */
    private var licenseHandler: Handler? = null
    /**
     * Receives the asynchronous license validation result. The activity is held weakly, so a slow
     * validation keeps no destroyed screen alive, and a collected activity makes the callback a
     * no-op. Only a result with valid == false acts: if the activity is not already finishing, it
     * shows a toast, starts LicenseActivity in a fresh task and finishes this one. A valid result
     * changes nothing.
     */
    class LicenseCheckCallback(activity: MainActivity) : LicenseService.ValidationCallback {
        private val activityRef = WeakReference(activity)
        override fun onSuccess(valid: Boolean, message: String?) {
            val activity = activityRef.get() ?: return
            Log.e("LicenseService", "LicenseCheckCallback: onSuccess received")
            if (!activity.isFinishing && !valid) {
                Log.e("LicenseService", "License invalid! Redirecting... message: $message")
                Toast.makeText(activity, "Session ended: $message", Toast.LENGTH_LONG).show()
                val intent = Intent(activity, LicenseActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes every activity of the current task
                // before the license screen starts, so back from it cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                activity.finish()
            }
        }
        override fun onError(message: String?) {
        }
    }

    /**
     * Looks the expiry view up by resource name at runtime instead of through the binding. When
     * the layout defines no such id (lookup gives 0) or the view is absent from the current
     * hierarchy, it returns quietly. The stored value reads as "None" when the key was never
     * written. It runs in onCreate and again in every onResume, so a value stored while another
     * screen was on top is shown on return.
     */
    private fun updateLicenseUI() {
        val tvId = resources.getIdentifier("tv_license_expiry", "id", packageName)
        if (tvId == 0) return
        val tv = findViewById<TextView>(tvId) ?: return
        val prefs = getSharedPreferences("license_prefs", Context.MODE_PRIVATE)
        val expiry = prefs.getString("app_license_expiry", "None")
        tv.text = "Expiry: $expiry"
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun createViewBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }


    /**
     * Holds one fragment per entry of tabInfos, at the same position. It is rebuilt only by
     * createTabFragments, so right after rebuildTabViews it can still hold the previous tab set.
     * onTabSelected therefore bounds its index by this list's size.
     */
    private val tabFragments = mutableListOf<Fragment>()  // 每个动态 tab 对应的 Fragment
    /**
     * TextViews added to tabContainer by rebuildTabViews, at the same positions as tabInfos. Their
     * generated ids are what the nextFocus links and the host callbacks hand out.
     */
    private val tabViews = mutableListOf<TextView>()
    private val tabInfos = mutableListOf<TabInfo>()  // 保存动态 tab 的 TabInfo
    /**
     * Last fragment handed to showFragment. showFragment hides it on the next switch and skips the
     * transaction when asked to show it again. removeAllFragments clears it so a removed fragment
     * is never hidden.
     */
    private var currentFragment: Fragment? = null
    /**
     * Restored from the saved state in onCreate and clamped to the tab count before use.
     * refreshMainData resets it to 0, and onTabSelected changes it only for an index inside
     * tabFragments.
     */
    private var currentIndex = 0  // 当前选中的是第几个动态 tab
    // 重建 Tab 期间为 true，此时忽略 Tab 的焦点切换
    private var isApplyingTabs = false
    /**
     * Reset whenever the selected tab actually changes, on language refresh and on destroy, so a
     * back press counted on one tab never pairs with a press on another.
     */
    private val backPressHelper = DoublePressHelper()
    /**
     * Set by the first markResumed call and cleared in onDestroy.
     */
    private var resumeHandled = false
    /**
     * Makes onRegionNoticeHandled act only on its first call for this activity instance.
     */
    private var regionNoticeHandled = false
    /**
     * Mirrors what the top bar background currently shows, so setTopBarBackgroundVisible touches
     * the view only when the requested state differs.
     */
    private var topBarBackgroundVisible = false
    /**
     * Server tabs that arrived while fragment transactions could not be committed. They are
     * consumed by the next onResume through applyPendingApiTabsIfNeeded. refreshMainData and
     * onDestroy clear them so a stale list cannot overwrite a newer rebuild.
     */
    private var pendingApiTabs: List<TabInfo>? = null
    // 接口返回的 Tabs 是否已应用
    private var apiTabsLoaded = false
    /**
     * Built once, on first use from setTopBarBackgroundVisible, and reused as the same drawable
     * instance each time the background is shown. The unsynchronized lazy mode relies on every
     * access being on the main thread.
     */
    private val topBarGradient by lazy(LazyThreadSafetyMode.NONE) { createTopBarGradient() }
    private var trendingTabName: String = "UgcTrending"
    private var pendingTabName: String = ""
    private var pendingTabIndex: Int = -1

    companion object {
        /**
         * Fallback tab set, shown at startup before the server answers, after a language refresh,
         * and whenever the server list maps to nothing usable. The first field picks the fragment
         * type in createFragment, the second is the label, and the third is handed to
         * ChannelFragment as its filter id.
         */
        private val defaultTabs = listOf(
            TabInfo("home", "Home", "HOME"),
            TabInfo("tvshow", "TV Shows", "TV"),
            TabInfo("movies", "Movies", "MOVIE"),
            TabInfo("animation", "Anime", "ANIMATION"),
            TabInfo("kids", "Kids", "KIDS"),
            TabInfo("shorttv", "ShortTV", "SHORTTV"),
            TabInfo("livetv", "Live TV", "LIVETV")
        )
    }

    // 顶部标签相关
    data class TabInfo(
        val id: String,           // 唯一标识
        val name: String,      // 显示名称
        val filterTabId: String        // 原始 tab_id
    )

    // 仅在存在调试类时才会创建
    private val debugKeyHandler: Any? by lazy {
        /**
         * Loads the class by name through reflection. If the class is not on the classpath or
         * lacks a constructor taking an Activity, runCatching absorbs the exception and the
         * property stays null. Being lazy, nothing is attempted until something reads it.
         */
        runCatching {
            Class.forName("laboratory.DebugKeyHandler")
                .getConstructor(Activity::class.java)
                .newInstance(this@MainActivity)
        }.getOrNull()
    }

    /**
     * Kept as a field so the listener instance registered with the ad manager in initAd is this
     * activity's own. It preloads the native ad once initialization completes.
     */
    private val adInitListener = object : AdInitListener {
        override fun onInitialized() {
            preloadNativeAd()
        }
    }

    /**
     * The route injection runs before super.onCreate (see the note below). The handler, the
     * runnable and the restored tab index are set before onCreateNext, because onCreateNext reads
     * currentIndex to choose the first tab. Ads and the license label follow once the tab setup is
     * queued.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppStartReport.report(AppStartDotState("main_create"))
        TheRouter.inject(this)

        // TheRouter.inject runs before super.onCreate, so it happens before any restored fragments are
        // created.
        super.onCreate(savedInstanceState)
        // Main-looper handler for the license runnable. onResume creates one too if it is still
        // null.
        licenseHandler = Handler(Looper.getMainLooper())
        // onResume posts this runnable each time and onPause removes it.
        licenseRunnable = LicenseRunnable(this)
        // 恢复当前动态 tab 索引
        currentIndex = savedInstanceState?.getInt("current_fragment_index") ?: 0

        // Runs after currentIndex is restored, so the tab that was open before recreation is
        // selected again, clamped to the tabs that now exist.
        onCreateNext()

        // The root is not attached to a window yet, so the posted action is held until the view
        // attaches. That places the first-render mark after the layout exists rather than inside
        // onCreate.
        getBinding().root.post { reportFirstRender() }

        Logger.i(
            "MainActivity",
            "MainActivity onCreate"
        )

        // Preloads now if the ad manager is already initialized, otherwise registers
        // adInitListener to preload later.
        initAd()

        // Fills the expiry label on first display; onResume refreshes it.
        updateLicenseUI()
    }

    private fun reportFirstRender() {
       AppStartReport.report(AppStartDotState("main_first_render"))
    }

    /**
     * Sets the player config, then builds the screen. The four top bar buttons are made
     * unfocusable first, so the system cannot hand initial focus to one of them while fragments
     * are removed and tabs are built. After a post, focus goes to the selected tab and the buttons
     * become focusable again.
     */
    private fun onCreateNext() {
        Logger.i("MainActivity", "onCreateNext() --> \u9996\u9875\u5f00\u59cb\u521d\u59cb\u5316\u4e86")
        initPlayer()
        getBinding().searchContainer.isFocusable = false
        getBinding().searchContainer.isFocusableInTouchMode = false
        getBinding().favoriteContainer.isFocusable = false
        getBinding().favoriteContainer.isFocusableInTouchMode = false
        getBinding().premiumContainer.isFocusable = false
        getBinding().premiumContainer.isFocusableInTouchMode = false
        getBinding().settingContainer.isFocusable = false
        getBinding().settingContainer.isFocusableInTouchMode = false
        // Any fragments the FragmentManager restored after recreation are removed first.
        // createTabFragments makes fresh instances for every tab, and the restored ones would
        // otherwise stay attached to the container.
        removeAllFragments {
            initTopBar()
            createTabFragments(tabInfos)
            // Clamps a restored index to the new tab count. For example, 9 with seven default tabs
            // becomes 6. With no fragments, the range collapses to 0..0, and onTabSelected then
            // returns without doing anything.
            currentIndex = currentIndex.coerceIn(0, (tabFragments.size - 1).coerceAtLeast(0))
            onTabSelected(currentIndex)
            // Deferred to a later turn of the main loop, after the tab views and the queued
            // fragment transaction are in place, so requestFocus lands on a laid-out tab.
            getBinding().root.post {
                tabViews.getOrNull(currentIndex)?.requestFocus()
                getBinding().searchContainer.isFocusable = true
                getBinding().searchContainer.isFocusableInTouchMode = true
                getBinding().favoriteContainer.isFocusable = true
                getBinding().favoriteContainer.isFocusableInTouchMode = true
                getBinding().premiumContainer.isFocusable = true
                getBinding().premiumContainer.isFocusableInTouchMode = true
                getBinding().settingContainer.isFocusable = true
                getBinding().settingContainer.isFocusableInTouchMode = true
            }
        }
    }

    /**
     * Sets a SurfaceView render config before any tab fragment is created.
     */
    private fun initPlayer() {
        PlayerConfigManager.setConfig(PlayerConfig(RenderType.SURFACE_VIEW))
    }

    /**
     * Rebuilds everything after a language switch. Parked server tabs are dropped and the
     * selection returns to the first default tab without a selection report. The server tabs are
     * then requested again. Unlike onCreateNext, it keeps the listeners initTopBar already set on
     * the buttons.
     */
    private fun refreshMainData() {
        pendingApiTabs = null
        backPressHelper.reset()
        currentIndex = 0
        removeAllFragments {
            rebuildTabViews(defaultTabs)
            createTabFragments(tabInfos)
            // Selecting with reportSelection = false keeps this rebuild out of the tab-selection
            // report.
            onTabSelected(0, false)
            getBinding().root.post {
                tabViews.getOrNull(0)?.requestFocus()
                getBinding().searchContainer.isFocusable = true
                getBinding().searchContainer.isFocusableInTouchMode = true
                getBinding().settingContainer.isFocusable = true
                getBinding().settingContainer.isFocusableInTouchMode = true
                getBinding().favoriteContainer.isFocusable = true
                getBinding().favoriteContainer.isFocusableInTouchMode = true
                getBinding().premiumContainer.isFocusable = true
                getBinding().premiumContainer.isFocusableInTouchMode = true
            }
        }
        // Started right away; its result is applied, or parked, when it arrives, separately from
        // the fragment rebuild above.
        fetchTopTabsFromApi()
    }

    /**
     * 移除当前所有 Fragment，完成（或无法提交）后回调 onComplete。
     */
    private fun removeAllFragments(onComplete: () -> Unit) {
        // When transactions cannot be committed, the continuation still runs, but synchronously
        // and with the old fragments left in place. currentFragment keeps pointing at the old
        // instance in that case.
        if (!canCommitFragments()) {
            Logger.w(
                "MainActivity",
                "removeAllFragments skipped: lifecycle=${lifecycle.currentState}, isStateSaved=${supportFragmentManager.isStateSaved}, isFinishing=$isFinishing, isDestroyed=$isDestroyed"
            )
            onComplete()
            return
        }
        val manager = supportFragmentManager
        // Copied into a snapshot so the loop works on a fixed list regardless of what the manager
        // does to its own list.
        val fragments = manager.fragments.toList()
        if (fragments.isEmpty()) {
            onComplete()
            return
        }
        // A throwing commit is logged and the continuation still runs synchronously. Callers must
        // therefore handle their continuation running either immediately or after a post.
        val error = runCatching {
            val transaction = manager.beginTransaction()
            for (fragment in fragments) {
                transaction.remove(fragment)
            }
            transaction.commit()
            transaction
        }.exceptionOrNull()
        if (error != null) {
            Logger.w(
                "MainActivity",
                "removeAllFragments commit failed: ${error.message.orEmpty()}"
            )
            onComplete()
            return
        }
        // Cleared so showFragment never tries to hide a fragment whose removal is already queued.
        currentFragment = null
        // The continuation is posted after the commit has been queued on the main thread, so it
        // normally runs once the removal has executed. It is skipped entirely if the activity
        // started finishing or was destroyed in the meantime.
        getBinding().root.post {
            if (!isFinishing && !isDestroyed) {
                onComplete()
            }
        }
    }

    /**
     * Tab id "livetv" gets the live page and "home" the home page. Every other id becomes a
     * channel page with the tab's label, its filter id and a page name from pageNameForTab. For
     * example, ("kids", "Kids", "KIDS") yields page name "kids", and ("content_sports", "Sports",
     * "SPORTS") yields "sports".
     */
    private fun createFragment(tab: TabInfo): Fragment {
        return when (tab.id) {
            "livetv" -> LiveTvFragment()

            "home" -> HomeFragment()

            else -> ChannelFragment.newInstance(
                tab.name,
                tab.filterTabId,
                pageNameForTab(tab.id)
            )
        }
    }



    /**
     * Creates a new instance for every tab, in the order of the list, and drops the old instances.
     * It must run after removeAllFragments, or the old instances would stay attached to the
     * container.
     */
    private fun createTabFragments(tabs: List<TabInfo>) {
        tabFragments.clear()
        tabs.forEach { tab ->
            tabFragments.add(createFragment(tab))
        }
    }

    /**
     * Runs once from onCreateNext. It wires click and focus listeners on the four buttons and
     * applies their unfocused look. Then it builds the default tabs and starts the server fetch,
     * which replaces those tabs later if it returns anything usable.
     */
    private fun initTopBar() {
        getBinding().searchContainer.setOnClickListener {
            // The reported page name follows the tab selected at click time, via currentPageName.
            HomeReport.reportClick(currentPageName(), "top_search", "icon")
            TheRouter.build("/tv/search").navigation()
        }
        getBinding().searchContainer.setOnFocusChangeListener { _, hasFocus ->
            updateSearchStyle(hasFocus)
            if (hasFocus) {
                // The search button sits at the start edge of the tab row, so the row is scrolled
                // back to its start to keep the first tabs visible next to it.
                scrollTabsToStart()
            }
        }
        updateSearchStyle(false)

        getBinding().favoriteContainer.setOnClickListener {
            TheRouter.build("/tv/collection").navigation()
        }
        getBinding().favoriteContainer.setOnFocusChangeListener { _, hasFocus -> updateFavoriteStyle(hasFocus) }
        updateFavoriteStyle(false)

        getBinding().premiumContainer.setOnClickListener {
            VipNavigator.openVipPay(VipPayPageFrom.HOME_ICON)
        }
        getBinding().premiumContainer.setOnFocusChangeListener { _, hasFocus -> updatePremiumStyle(hasFocus) }
        updatePremiumStyle(false)

        getBinding().settingContainer.setOnClickListener {
            TheRouter.build("/main/setting").navigation()
        }
        getBinding().settingContainer.setOnFocusChangeListener { _, hasFocus -> updateSettingStyle(hasFocus) }
        updateSettingStyle(false)


        rebuildTabViews(defaultTabs)
        fetchTopTabsFromApi()
    }

    /**
     * When focused, the button gets a white rounded background and the focus variant of the icon.
     * When not focused, it gets no background at all. Alpha and scale are reset to 1 in both
     * states.
     */
    private fun updateSearchStyle(hasFocus: Boolean) {
        val searchIcon = getBinding().searchContainer
        val glassView = getBinding().ivSearch
        val focusColor = ContextCompat.getColor(this, color.white)

        searchIcon.background = if (hasFocus) {
            createRoundBackground(focusColor, focusColor, 0)
        } else {
            null
        }

        searchIcon.alpha = 1.0f
        searchIcon.scaleX = 1.0f
        searchIcon.scaleY = 1.0f

        glassView.background = null
        glassView.setImageResource(
            if (hasFocus) drawable.ic_search_focus else drawable.ic_search
        )
    }


    /**
     * Tab 样式：
     * - 焦点：粗体、深色文字、白色背景
     * - 选中：粗体、白色文字、半透明白色背景
     * - 默认：普通文字、透明背景
     */
    private fun updateTabStyle(
        tabView: TextView,
        isSelected: Boolean,
        isFocused: Boolean
    ) {
        // Focus is checked before selection, so a tab that is both focused and selected gets the
        // white focused look. Each branch keeps a 14sp size and a scale of 1, so switching states
        // never changes the tab's width.
        when {
            isFocused -> {
                //字体大小
                tabView.textSize = 14f
                //样式
                tabView.setTypeface(null, Typeface.BOLD)
                //颜色
                tabView.setTextColor(ContextCompat.getColor(this, color.gray_dark_00))
                //背景
                tabView.background = createRoundBackground(
                    ContextCompat.getColor(this, color.white),
                    ContextCompat.getColor(this, color.white),
                    0
                )
                tabView.scaleX = 1f
                tabView.scaleY = 1f
            }

            isSelected -> {
                tabView.textSize = 14f
                tabView.setTypeface(null, Typeface.BOLD)
                tabView.setTextColor(ContextCompat.getColor(this, color.white))
                // A selected but unfocused tab gets a translucent white fill. The stroke is
                // transparent and 0 wide, so it draws no border.
                tabView.background = createRoundBackground(
                    ContextCompat.getColor(this, color.white_20),
                    ContextCompat.getColor(this, color.transparent),
                    0
                )
                tabView.scaleX = 1f
                tabView.scaleY = 1f
            }

            else -> {
                tabView.textSize = 14f

                tabView.setTypeface(null, Typeface.NORMAL)
                tabView.setTextColor(ContextCompat.getColor(this, color.white_80))
                tabView.background = createRoundBackground(
                    ContextCompat.getColor(this, color.transparent),
                    ContextCompat.getColor(this, color.transparent),
                    0
                )

                tabView.scaleX = 1f
                tabView.scaleY = 1f
            }
        }
    }

    /**
     * Focused: solid white rounded background with a dark icon tint. Unfocused: faint white fill
     * with a light icon tint. Alpha and scale stay at 1.
     */
    private fun updateFavoriteStyle(hasFocus: Boolean) {
        val collectionContainer = getBinding().favoriteContainer
        val collectionIcon = getBinding().ivFavorite
        val focusColor = ContextCompat.getColor(this, color.white)
        val normalBgColor = ContextCompat.getColor(this, color.white_10)
        val transparentColor = ContextCompat.getColor(this, color.transparent)

        collectionContainer.background = if (hasFocus) {
            createRoundBackground(focusColor, focusColor, 0)
        } else {
            createRoundBackground(normalBgColor, transparentColor, 0)
        }

        collectionContainer.alpha = 1f
        collectionContainer.scaleX = 1f
        collectionContainer.scaleY = 1f
        collectionIcon.setColorFilter(
            ContextCompat.getColor(
                this,
                if (hasFocus) color.gray_dark_00 else color.white_80
            )
        )
    }

    /**
     * Same pattern as the other buttons, except that the focused state uses the oval gradient from
     * createPremiumFocusBackground instead of the white rounded rectangle.
     */
    private fun updatePremiumStyle(hasFocus: Boolean) {
        val premiumContainer = getBinding().premiumContainer
        val premiumIcon = getBinding().ivPremium
        val normalBgColor = ContextCompat.getColor(this, color.white_10)
        val transparentColor = ContextCompat.getColor(this, color.transparent)

        premiumContainer.background = if (hasFocus) {
            createPremiumFocusBackground()
        } else {
            createRoundBackground(normalBgColor, transparentColor, 0)
        }

        premiumContainer.alpha = 1f
        premiumContainer.scaleX = 1f
        premiumContainer.scaleY = 1f
        premiumIcon.setColorFilter(
            ContextCompat.getColor(
                this,
                if (hasFocus) color.gray_dark_00 else color.white_80
            )
        )

    }

    /**
     * Same focused/unfocused scheme as updateFavoriteStyle, applied to the settings button and its
     * icon.
     */
    private fun updateSettingStyle(hasFocus: Boolean) {
        val settingsContainer = getBinding().settingContainer
        val settingsIcon = getBinding().ivSetting
        val focusColor = ContextCompat.getColor(this, color.white)
        val normalBgColor = ContextCompat.getColor(this, color.white_10)
        val transparentColor = ContextCompat.getColor(this, color.transparent)

        settingsContainer.background = if (hasFocus) {
            createRoundBackground(focusColor, focusColor, 0)
        } else {
            createRoundBackground(normalBgColor, transparentColor, 0)
        }

        settingsContainer.alpha = 1f
        settingsContainer.scaleX = 1f
        settingsContainer.scaleY = 1f
        settingsIcon.setColorFilter(
            ContextCompat.getColor(
                this,
                if (hasFocus) color.gray_dark_00 else color.white_80
            )
        )
    }

    /**
     * Oval with a two-color gradient running from top-left to bottom-right. The oval fills the
     * view's bounds, so on a square container it draws as a circle.
     */
    private fun createPremiumFocusBackground(): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setShape(GradientDrawable.OVAL)
        drawable.orientation = GradientDrawable.Orientation.TL_BR
        drawable.setColors(
            intArrayOf(
                ContextCompat.getColor(this, color.yellow_dark_90),
                ContextCompat.getColor(this, R.color.tv_main_premium_focus_bg_end)
            )
        )
        return drawable
    }

    /**
     * Rounded rectangle with a 16dp corner radius. The stroke width goes through dpToPx. Every
     * caller in this class passes 0, which gives a zero-width stroke.
     */
    private fun createRoundBackground(fillColor: Int, strokeColor: Int, strokeWidthDp: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setShape(GradientDrawable.RECTANGLE)
        drawable.setCornerRadius(16.dpToPx().toFloat())
        drawable.setColor(fillColor)
        drawable.setStroke(strokeWidthDp.dpToPx(), strokeColor)
        return drawable
    }

    // 顶部栏背景：从上到下由不透明渐变为透明
    private fun createTopBarGradient(): GradientDrawable {
        // 0.75 puts the middle stop three quarters of the way down, where alpha has fallen from
        // 255 to 204 (80%). Below it, alpha fades to 0 at the bottom edge.
        val middle = 0.75f.coerceIn(0f, 1f)
        val drawable = GradientDrawable()
        drawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        drawable.setShape(GradientDrawable.RECTANGLE)
        val colors = intArrayOf(
            Color.argb(255, 16, 17, 20),
            Color.argb(204, 16, 17, 20),
            Color.argb(0, 16, 17, 20)
        )
        // setColors with explicit offsets exists only from API 29. On older systems the three
        // colors are evenly spaced, so the 80% stop sits at the halfway point instead.
        if (Build.VERSION.SDK_INT >= 29) {
            drawable.setColors(colors, floatArrayOf(0f, middle, 1f))
        } else {
            drawable.setColors(colors)
        }
        return drawable
    }

    private fun Int.dpToPx(): Int {
        // Truncates rather than rounds. At density 1.5, 16dp becomes 24px and 32dp becomes 48px.
        // At density 1.33, 12dp becomes 15.96 and is cut to 15px.
        return (this * resources.displayMetrics.density).toInt()
    }


    /**
     * Swaps in the server tab set while keeping the user's place. The selected tab's id is
     * remembered first. The buttons are made unfocusable and focus callbacks are muted. After the
     * views and fragments are rebuilt, the same id is looked up again. For example, "movies" at
     * index 2 of the defaults becomes index 1 if the server list is home, movies, tvshow. An id
     * missing from the new list falls back to index 0. Neither case is reported as a user
     * selection.
     */
    private fun applyApiTabs(apiTabs: List<TabInfo>) {
        // 记录当前选中的 tabId
        // 重建后按 tabId 找回，找不到就默认 0
        val currentTabId = tabInfos.getOrNull(currentIndex)?.id

        // 静默前摘掉焦点
        getBinding().searchContainer.isFocusable = false
        getBinding().searchContainer.isFocusableInTouchMode = false
        getBinding().favoriteContainer.isFocusable = false
        getBinding().favoriteContainer.isFocusableInTouchMode = false
        getBinding().premiumContainer.isFocusable = false
        getBinding().premiumContainer.isFocusableInTouchMode = false
        getBinding().settingContainer.isFocusable = false
        getBinding().settingContainer.isFocusableInTouchMode = false

        // 重建期间忽略 Tab 焦点回调
        isApplyingTabs = true

        // Rebuilt with restoreSearchFocusabilityAfterRebuild = false, so the buttons stay
        // unfocusable until the posted block below has put focus back on a tab.
        try {
            // 真正渲染 API tabs
            rebuildTabViews(apiTabs, false)

            // 重建 Fragment 并恢复之前选中的 Tab
            removeAllFragments {
                // The flag is cleared in finally even if fragment creation or selection throws.
                // The posted focus request therefore runs after the flag is already false, and its
                // focus change re-selects the already-current index, which triggers no report or
                // back-press reset.
                try {
                    createTabFragments(tabInfos)
                    val index = tabInfos.indexOfFirst { it.id == currentTabId }
                    onTabSelected(if (index >= 0) index else 0, false)
                } finally {
                    getBinding().root.post {
                        tabViews.getOrNull(currentIndex)?.requestFocus()
                        getBinding().searchContainer.isFocusable = true
                        getBinding().searchContainer.isFocusableInTouchMode = true
                        getBinding().favoriteContainer.isFocusable = true
                        getBinding().favoriteContainer.isFocusableInTouchMode = true
                        getBinding().premiumContainer.isFocusable = true
                        getBinding().premiumContainer.isFocusableInTouchMode = true
                        getBinding().settingContainer.isFocusable = true
                        getBinding().settingContainer.isFocusableInTouchMode = true
                    }
                    isApplyingTabs = false
                }
            }
        } catch (e: Exception) {
            // Only the synchronous part is covered here. If rebuilding the views or starting the
            // removal throws, focusability and the flag are restored before the exception
            // propagates to the caller.
            getBinding().searchContainer.isFocusable = true
            getBinding().searchContainer.isFocusableInTouchMode = true
            getBinding().favoriteContainer.isFocusable = true
            getBinding().favoriteContainer.isFocusableInTouchMode = true
            getBinding().premiumContainer.isFocusable = true
            getBinding().premiumContainer.isFocusableInTouchMode = true
            getBinding().settingContainer.isFocusable = true
            getBinding().settingContainer.isFocusableInTouchMode = true
            isApplyingTabs = false
            throw e
        }

        // Logged once the rebuild has been started; the fragment part may still be waiting on its
        // posted continuation.
        Logger.d(
            "MainActivity", "applyApiTabs success: ${apiTabs.joinToString { "${it.id}:${it.name}" }}"
        )
    }

    /**
     * Does nothing while commits are blocked, leaving the parked list in place. The field is
     * cleared before applying, so one parked list is applied at most once, even if applyApiTabs
     * throws. source only labels the log line.
     */
    private fun applyPendingApiTabsIfNeeded(source: String) {
        if (!canCommitFragments()) {
            return
        }
        val pending = pendingApiTabs ?: return
        pendingApiTabs = null
        Logger.d("MainActivity", "applyPendingApiTabsIfNeeded from=$source")
        applyApiTabs(pending)
    }

    /**
     * Replaces tabInfos and the tab views together, but leaves tabFragments untouched; callers
     * must follow it with createTabFragments. On the very first build (hadTabs is false), the
     * buttons' focusability is never changed here. A later rebuild turns it off during the swap
     * and back on at the end, unless the caller asks to restore it itself.
     */
    private fun rebuildTabViews(tabs: List<TabInfo>, restoreSearchFocusabilityAfterRebuild: Boolean = true) {
        val hadTabs = tabViews.isNotEmpty()

        // 清空
        if (hadTabs) {
            getBinding().searchContainer.isFocusable = false
            getBinding().searchContainer.isFocusableInTouchMode = false
            getBinding().favoriteContainer.isFocusable = false
            getBinding().favoriteContainer.isFocusableInTouchMode = false
            getBinding().premiumContainer.isFocusable = false
            getBinding().premiumContainer.isFocusableInTouchMode = false
            getBinding().settingContainer.isFocusable = false
            getBinding().settingContainer.isFocusableInTouchMode = false
        }

        tabInfos.clear()
        tabInfos.addAll(tabs)

        // Removes only the views this class added, so any other children of tabContainer stay
        // where they are.
        tabViews.forEach { getBinding().tabContainer.removeView(it) }
        tabViews.clear()

        // Each view captures its own position as its index, which stays correct because the whole
        // row is always rebuilt together.
        tabs.forEachIndexed { i, tab ->
            val tv = createTabView(tab.name, i)
            getBinding().tabContainer.addView(tv)
            tabViews.add(tv)
        }

        // The new views carry freshly generated ids, so every nextFocus link between buttons and
        // tabs has to be rebuilt.
        setupTopBarFocusOrder()

        if (hadTabs && restoreSearchFocusabilityAfterRebuild) {
            getBinding().searchContainer.isFocusable = true
            getBinding().searchContainer.isFocusableInTouchMode = true
            getBinding().favoriteContainer.isFocusable = true
            getBinding().favoriteContainer.isFocusableInTouchMode = true
            getBinding().premiumContainer.isFocusable = true
            getBinding().premiumContainer.isFocusableInTouchMode = true
            getBinding().settingContainer.isFocusable = true
            getBinding().settingContainer.isFocusableInTouchMode = true
        }
    }

    /**
     * The generated id is what the nextFocus links and getCurrentTabViewId refer to. Every tab
     * except the first gets a 12dp start margin, which mirrors automatically in RTL. A click or a
     * focus gain selects the tab at the captured index.
     */
    private fun createTabView(name: String, index: Int): TextView {
        return TextView(this).apply {
            id = View.generateViewId()
            text = name
            textSize = 14f
            setTextColor(ContextCompat.getColor(context, color.white_80))
            minHeight = 32.dpToPx()
            setPadding(12.dpToPx(), 0, 12.dpToPx(), 0)
            gravity = Gravity.CENTER

            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                32.dpToPx()
            ).apply {
                marginStart =
                    if (index == 0) 0 else 12.dpToPx()
            }

            isFocusable = true
            isFocusableInTouchMode = true
            contentDescription = name

            /**
             * 点击行为：切换到对应 Tab 的 Fragment
             */
            setOnClickListener { onTabSelected(index) }
            // On a TV remote, moving focus onto a tab selects it and scrolls it into view. During
            // a rebuild, or when focus is lost, the tab only restyles itself as selected or not,
            // without focus.
            setOnFocusChangeListener { _, hasFocus ->
                // 重建 Tab 期间不响应焦点切换
                if (hasFocus && !isApplyingTabs) {
                    onTabSelected(index)
                    scrollTabIntoView(this)
                } else {
                    updateTabStyle(this, currentIndex == index, false)
                }
            }

            // Starts in the plain look; the following onTabSelected call restyles every tab.
            updateTabStyle(this, false, false)
        }
    }

    // 设置顶部栏的 DPAD 焦点顺序
    private fun setupTopBarFocusOrder() {
        val search = getBinding().searchContainer
        val collection = getBinding().favoriteContainer
        val premium = getBinding().premiumContainer
        val settings = getBinding().settingContainer

        // With no tab views there is nothing to link, so the buttons keep whatever focus links
        // they had before.
        val firstTab = tabViews.firstOrNull() ?: return
        val lastTab = tabViews.lastOrNull() ?: return

        val isRtl = getBinding().root.layoutDirection == View.LAYOUT_DIRECTION_RTL

        /**
         * 给 TV 遥控器 / DPAD 导航建立焦点跳转规则
         */
        if (isRtl) {

            // In RTL the row reads, from left to right: settings, premium, favorite, last tab …
            // first tab, search. Each link here is the mirror image of the LTR branch. NO_ID
            // leaves that direction to the system's default focus search.
            search.nextFocusLeftId = firstTab.id
            search.nextFocusRightId = View.NO_ID

            collection.nextFocusLeftId = premium.id
            collection.nextFocusRightId = lastTab.id

            premium.nextFocusLeftId = settings.id
            premium.nextFocusRightId = collection.id

            settings.nextFocusRightId = premium.id
            settings.nextFocusLeftId = View.NO_ID

        } else {

            // In LTR the row reads: search, first tab … last tab, favorite, premium, settings.
            search.nextFocusRightId = firstTab.id
            search.nextFocusLeftId = View.NO_ID

            collection.nextFocusLeftId = lastTab.id
            collection.nextFocusRightId = premium.id

            premium.nextFocusLeftId = collection.id
            premium.nextFocusRightId = settings.id

            settings.nextFocusLeftId = premium.id
            settings.nextFocusRightId = View.NO_ID
        }

        // Links each tab to its neighbours and the row ends to the buttons. In LTR with three
        // tabs, tab 0 goes left to search, tab 1 goes left to tab 0 and right to tab 2, and tab 2
        // goes right to favorite. RTL swaps the two directions.
        tabViews.forEachIndexed { index, tab ->

            if (isRtl) {
                // RTL 下左键指向下一个 Tab，右键指向上一个
                tab.nextFocusLeftId = tabViews.getOrNull(index + 1)?.id ?: collection.id
                tab.nextFocusRightId =
                    if (index == 0) search.id else tabViews[index - 1].id
            } else {
                tab.nextFocusRightId =
                    (tabViews.getOrNull(index + 1) ?: collection).id
                tab.nextFocusLeftId =
                    if (index == 0) search.id else tabViews[index - 1].id
            }
        }
    }

    /**
     * Posted so that left/right and scrollX are read after pending layout. It scrolls by the
     * smallest amount that shows the whole tab. For example, with a viewport 800 wide at scrollX
     * 0, a tab spanning 760–900 scrolls to 100. With scrollX 200, a tab spanning 50–150 scrolls to
     * 50. Before the scroll view is measured (width 0), it does nothing.
     */
    private fun scrollTabIntoView(child: View) {
        getBinding().tabScrollView.post {
            val childStart = child.left
            val childEnd = child.right
            val viewportStart = getBinding().tabScrollView.scrollX  // 当前看得见的区域（从0开始）
            val viewportWidth = getBinding().tabScrollView.width    // 一屏宽度

            if (viewportWidth <= 0) return@post

            val viewportEnd = viewportStart + viewportWidth

            if (childEnd > viewportEnd) {
                // 焦点在右边看不见，向右滚到刚好完整显示焦点项
                getBinding().tabScrollView.smoothScrollTo(
                    (childEnd - viewportWidth).coerceAtLeast(0),
                    0
                )
            } else if (childStart < viewportStart) {
                // 焦点在左边看不见，向左滚到刚好完整显示焦点项
                getBinding().tabScrollView.smoothScrollTo(
                    childStart.coerceAtLeast(0),
                    0
                )
            }
            // 焦点本来就在视野内，不滚动
        }
    }
    /**
     * 根据当前 layout 方向滚动 HorizontalScrollView：
     * LTR 滚到起始侧；RTL 滚到尾部
     * */
    private fun scrollTabsToStart() {
        // The RTL scroll target is the content width minus the viewport width. For example, 1500 −
        // 1000 gives 500. Content narrower than the viewport gives 0.
        getBinding().tabScrollView.post {
            val scrollView = getBinding().tabScrollView
            if (scrollView.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                val maxScroll = (getBinding().tabContainer.width - scrollView.width).coerceAtLeast(0)
                scrollView.smoothScrollTo(maxScroll, 0)
            } else {
                scrollView.smoothScrollTo(0, 0)
            }
        }
    }

    /**
     * 选择 TAB
     */
    private fun onTabSelected(index: Int, reportSelection: Boolean = true) {
        // Any index outside tabFragments, including every index while the list is empty, returns
        // without touching the state or the views.
        if (index < 0 || index >= tabFragments.size) return

        val previousIndex = currentIndex

        // The back-press helper is reset only on a real change, so selecting the same tab again
        // keeps a pending first press.
        if (previousIndex != index) {
            backPressHelper.reset()
        }

        currentIndex = index

        // 仅在需要上报且确实切换了 Tab 时上报选中项
        if (reportSelection && previousIndex != index) {
            // The reported position is 1-based: index 0 is reported as 1.
            tabInfos.getOrNull(index)?.let { selectedTab ->
                HomeReport.reportTabSelect(
                    selectedTab.id,
                    selectedTab.name,
                    index + 1
                )
            }
        }
        // 更新顶部栏布局
        updateTopBarLayout(isHomeTab(index))

        // Restyles all tabs, using each view's actual focus state at this moment.
        tabViews.forEachIndexed { i, view ->
            updateTabStyle(
                view,
                i == index,
                view.isFocused
            )
        }

        // The bounds check at the top keeps this index valid.
        val fragment = tabFragments[index]

        // 切换页面
        showFragment(fragment, "tab_${index}")

        val channelFragment = fragment as? ChannelFragment

        // Channel pages get onShow on every call, even when the same tab is selected again.
        channelFragment?.onShow()

        // 主页从 banner 开始，频道页从 genre 开始。
        if (isHomeTab(index)) {

            val homeFragment = fragment as? HomeFragment

            // Only the home page gets onSelected in this branch; channel pages get it in the else
            // branch.
            homeFragment?.onSelected()

            // DPAD-down from any tab or button is pointed at the home banner card. The else branch
            // points it at the genre filter list instead.
            tabViews.forEach {
                it.nextFocusDownId = com.transsion.tvui.R.id.bannerMainCard
            }

            getBinding().searchContainer.nextFocusDownId = com.transsion.tvui.R.id.bannerMainCard
            getBinding().favoriteContainer.nextFocusDownId = com.transsion.tvui.R.id.bannerMainCard
            getBinding().premiumContainer.nextFocusDownId = com.transsion.tvui.R.id.bannerMainCard
            getBinding().settingContainer.nextFocusDownId = com.transsion.tvui.R.id.bannerMainCard

            // Only after a real switch: once the show transaction has been queued, the selected
            // tab takes focus again and every tab is restyled to match the new focus.
            if (previousIndex != index) {
                getBinding().root.post {
                    tabViews.getOrNull(index)?.requestFocus()
                    tabViews.forEachIndexed { i, view ->
                        updateTabStyle(
                            view,
                            i == index,
                            view.isFocused
                        )
                    }
                }
            }
        } else {

            channelFragment?.onSelected()

            tabViews.forEach {
                it.nextFocusDownId = com.transsion.tvui.R.id.genreFilterRecycler
            }

            getBinding().searchContainer.nextFocusDownId = com.transsion.tvui.R.id.genreFilterRecycler
            getBinding().favoriteContainer.nextFocusDownId = com.transsion.tvui.R.id.genreFilterRecycler
            getBinding().premiumContainer.nextFocusDownId = com.transsion.tvui.R.id.genreFilterRecycler
            getBinding().settingContainer.nextFocusDownId = com.transsion.tvui.R.id.genreFilterRecycler
        }
    }

    /**
     * Pins the content to the top of the parent so it runs under the top bar, hides the spacer and
     * clears the bar's background. It then reorders the top bar layers so they draw above the
     * content. If contentLayout is not in a ConstraintLayout, it changes nothing.
     */
    private fun updateTopBarLayout(isHome: Boolean) {
        val searchLp = getBinding().contentLayout.layoutParams as? ConstraintLayout.LayoutParams ?: return

        searchLp.topToTop =
            ConstraintLayout.LayoutParams.PARENT_ID

        searchLp.topToBottom =
            ConstraintLayout.LayoutParams.UNSET
        getBinding().topBarSpacer.visibility = View.GONE

        // 切换时先重置为透明；滚动后再由滚动通知控制是否显示顶部背景。
        getBinding().topBar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
        getBinding().topBarBackground.visibility = View.VISIBLE

        setTopBarBackgroundVisible(false)

        // 1. 更新布局参数
        getBinding().contentLayout.layoutParams = searchLp

        // 2. 将顶部栏各层提到最前
        getBinding().topBarBackground.bringToFront()
        getBinding().topBar.bringToFront()
        getBinding().tabScrollView.bringToFront()
        getBinding().premiumContainer.bringToFront()
        getBinding().settingContainer.bringToFront()
    }

    /**
     * Idempotent: a request for the current state returns at once. Showing reuses the single lazy
     * gradient drawable, and hiding replaces it with a transparent color.
     */
    private fun setTopBarBackgroundVisible(visible: Boolean) {
        if (topBarBackgroundVisible == visible) return
        topBarBackgroundVisible = visible

        if (visible) {
            getBinding().topBarBackground.background = topBarGradient
        } else {
            getBinding().topBarBackground.setBackgroundColor(
                ContextCompat.getColor(this, android.R.color.transparent)
            )
        }
    }


    /**
     * Host callback from the home page; it simply runs the forced-update check.
     */
    override fun checkAppUpdate() {
        checkForceUpdate()
    }


    /**
     * homeTabIndex falls back to 0 when no tab has id "home", so the first tab is focused in that
     * case.
     */
    override fun requestHomeTabFocus() {
        val currentTab =
            tabViews.getOrNull(homeTabIndex())

        currentTab?.requestFocus()
    }
    /**
     * Returns NO_ID while no tab views exist yet.
     */
    override fun getHomeTabViewId(): Int {

        val currentTab =
            tabViews.getOrNull(homeTabIndex())

        return currentTab?.id ?: View.NO_ID
    }

    override fun getCurrentTabViewId(): Int {
        val currentTab = tabViews.getOrNull(currentIndex)
        return currentTab?.id ?: View.NO_ID
    }

    override fun onTrendingCreate() {
        AppStartReport.report(AppStartDotState("trending_create"))
    }


    /**
     * Refetches only while apiTabsLoaded is still false, that is, until a mapped server list has
     * been applied or parked.
     */
    override fun onRetryLoadTabs() {
        if (!apiTabsLoaded) {
            fetchTopTabsFromApi()
        }
    }

    /**
     * Shows the region notice while the launch preference flag is still false. showDialogSafely
     * skips it if one is already showing or if commits are blocked. Once the flag is true, it goes
     * straight to onRegionNoticeHandled.
     */
    fun showRegionNoticeIfNeeded() {
        val launchKvData = LaunchPrefs.getPrefs()
        val hasLaunchedBefore = launchKvData.getBoolean(
            "is_show_region_notice",
            false
        )

        if (!hasLaunchedBefore) {
            showDialogSafely(RegionNoticeFragment::class.java.simpleName) {
                RegionNoticeFragment.newInstance()
                    .show(supportFragmentManager, RegionNoticeFragment::class.java.simpleName)
            }
        } else {
            onRegionNoticeHandled()
        }
    }

    /**
     * Acts on the first call only; later calls find the flag already set.
     */
    private fun onRegionNoticeHandled() {
        if (!regionNoticeHandled) {
            regionNoticeHandled = true
            getBinding().root.post { }
        }
    }


    /**
     * 在后台清理已下载的更新缓存。
     */
    fun clearDownloadCache() {
        // Runs on the IO dispatcher inside the activity's lifecycle scope, so the cache deletion
        // never blocks the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            UpdateApkManager.clearApkCache(this@MainActivity)
        }
    }

    /**
     * 在后台清理强制更新下载的 APK。
     */
    fun clearForceUpdateDownloadAPK() {
        // Also runs on the IO dispatcher in the lifecycle scope, deleting the forced-update
        // download off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            ForceUpdateManager.clearDownloadApk(this@MainActivity)
        }
    }

    /**
     * False when no tab views exist, and also when the home position holds some other tab because
     * no "home" tab was found.
     */
    override fun isHomeTabFocused(): Boolean {
        val currentTab =
            tabViews.getOrNull(homeTabIndex())

        return currentTab != null && currentTab.isFocused
    }

    /**
     * Outcomes by result: null data shows the region notice and clears both the forced-update APK
     * and the download cache. An optional update (hasUpdate without forceUpdate) shows the notice
     * and clears only the forced-update APK. A forced update shows the dialog and keeps both. On
     * failure, the notice is shown and both are cleared.
     */
    private fun checkForceUpdate() {
        ForceUpdateManager.checkVersion(object : VersionCheckCallback {

            override fun onResult(data: RemoteVersionInfo?) {
                // The result is moved onto the UI thread before any dialog or fragment work.
                runOnUiThread { handleVersionInfo(data, this@MainActivity) }
            }

            override fun onFailure() {
                showRegionNoticeIfNeeded()
                clearForceUpdateDownloadAPK()
                clearDownloadCache()
            }

            private fun handleVersionInfo(data: RemoteVersionInfo?, activity: MainActivity) {
                if (data != null && data.hasUpdate && data.forceUpdate) {
                    // Keyed by the dialog's class name, so a second check while the dialog is
                    // showing does not stack another one.
                    activity.showDialogSafely(ForceUpdateFragment::class.java.simpleName) {
                        showForceUpdateDialog(data, activity)
                    }
                } else {
                    activity.showRegionNoticeIfNeeded()
                    activity.clearForceUpdateDownloadAPK()
                }
                if (data == null || !data.hasUpdate) {
                    activity.clearDownloadCache()
                }
            }

            private fun showForceUpdateDialog(data: RemoteVersionInfo, activity: MainActivity) {
                ForceUpdateFragment
                    .newInstance(data)
                    .show(
                        activity.supportFragmentManager,
                        ForceUpdateFragment::class.java.simpleName
                    )
            }
        })
    }

    /**
     * Preloads at once when the ad manager is ready; otherwise the listener field does it after
     * initialization.
     */
    private fun initAd() {
        if (!HiSavanaAdManager.isInitialized()) {
            HiSavanaAdManager.addInitListener(adInitListener)
        } else {
            preloadNativeAd()
        }
    }

    private fun preloadNativeAd() {
        BiddingNativeManager.preload(
            "VideoStartNativeScene"
        )
    }

    /**
     * Runs in this order: language refresh, expiry label, license check, update check, license
     * runnable, license validation, parked server tabs, resume mark. A failed local license check
     * finishes the activity and returns before the parked tabs are applied or the resume is
     * marked.
     */
    override fun onResume() {
        super.onResume()
        handleLanguageSwitchRefreshIfNeeded()
        updateLicenseUI()
        
        // The callback is built before the check and passed to checkLicenseStatus. It only acts on
        // the result it later receives.
        LicenseCheckCallback(this).let { cb ->
            Log.e("LicenseService", "MainActivity onResume: checking license...")
            LicenseService(this).run {
                // When isLicensed() returns false, the task is replaced by the license screen and
                // the rest of onResume is skipped.
                if (!isLicensed()) {
                    Toast.makeText(this@MainActivity, "Session ended: License expired or invalid", Toast.LENGTH_LONG).show()
                    val intent = Intent(this@MainActivity, LicenseActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                    return
                }
                
                // Check for updates
                val AppUpdateService = AppUpdateService(this@MainActivity)
                // A new update service is created and asked to check on every resume.
                AppUpdateService.checkForUpdate()
                
                if (licenseHandler == null) licenseHandler = Handler(Looper.getMainLooper())
                if (licenseRunnable == null) licenseRunnable = LicenseRunnable(this@MainActivity)
                
                // Any earlier pending post is removed first, so repeated resumes never queue two
                // copies of the runnable.
                licenseHandler!!.removeCallbacks(licenseRunnable!!)
                licenseHandler!!.post(licenseRunnable!!)
                
                checkLicenseStatus(cb)
            }
        }

        // State saving has ended by this point, so tabs parked while the screen was in the
        // background can now be committed.
        applyPendingApiTabsIfNeeded("onResume")

        markResumed()
    }

    override fun onPause() {
        super.onPause()
        // Removes any still-pending post of the license runnable while the screen is not in the
        // foreground.
        licenseHandler?.let { h ->
            licenseRunnable?.let { r -> h.removeCallbacks(r) }
        }
    }

    private fun handleLanguageSwitchRefreshIfNeeded() {
        // When the language config reports no pending refresh, nothing is rebuilt.
        if (!LanguageSwitchConfig.needRefresh()) {
            return
        }

        Logger.d(
            "MainActivity",
            "handleLanguageSwitchRefreshIfNeeded() -> refresh main data"
        )
        refreshMainData()
    }

    private fun markResumed() {
        // Idempotent: after the first resume of this instance, further calls change nothing.
        if (resumeHandled) return

        resumeHandled = true
    }

    /**
     * Runs on the IO dispatcher. A thrown exception or a non-success response is only logged, and
     * the current tabs stay. A non-empty mapped list switches to the main thread and is applied at
     * once if commits are possible, otherwise parked for onResume.
     */
    private fun fetchTopTabsFromApi() {
        /**
         * 从接口拉取顶部 Tabs；失败或为空时保留默认 tabs
         * */

        lifecycleScope.launch(Dispatchers.IO) {
            runCatching { TvServiceLocator.getTabService().getTabList() }
                .onSuccess { resp ->
                    if (!resp.isSuccess()) {
                        Logger.w("MainActivity", "fetchTopTabs failed: code=${resp.code}, msg=${resp.message.orEmpty()}")
                        return@onSuccess
                    }

                    // A missing data object or missing tab list counts as empty and goes to
                    // mapApiTabs as such.
                    val rawTabs = resp.data?.tabs.orEmpty()
                    Logger.d("MainActivity", "fetchTopTabs raw: ${rawTabs.joinToString { "${it.tabId.orEmpty()}:${it.name.orEmpty()}:${it.sort}" }}")

                    val apiTabs = mapApiTabs(rawTabs)
                    // 保底 fallback
                    if (apiTabs.isEmpty()) {
                        Logger.w("MainActivity", "fetchTopTabs empty, keep fallback tabs")
                    } else {
                        // Fragment commits and view changes need the main thread, and
                        // canCommitFragments is checked there, right before applying.
                        withContext(Dispatchers.Main) {
                            // 当前无法提交 Fragment 事务时先暂存，onResume 时再应用
                            if (canCommitFragments()) {
                                applyApiTabs(apiTabs)
                            } else {
                                pendingApiTabs = apiTabs
                            }
                        }
                        // Set back on the IO thread after the main-thread block returns, whether
                        // the tabs were applied or parked. From then on, onRetryLoadTabs no longer
                        // refetches.
                        apiTabsLoaded = true
                    }
                }
                .onFailure { e ->
                    Logger.w("MainActivity", "fetchTopTabs error: ${e.message.orEmpty()}")
                }
        }
    }


    /**
     * Turns server items into tabs. Items with a blank tabId are dropped, the rest sorted by sort,
     * and only the first item per trimmed id is kept (case is preserved). A blank name falls back
     * to the id. Home is detected and forced to id "home", and added at the front if none is
     * found. Live TV is always appended last. When nothing usable remains, the default list is
     * returned, so the caller applies the defaults as the server result.
     */
    private fun mapApiTabs(items: List<BffTabItem>): List<TabInfo> {
        val sortedTabs = items
            .filterNot { it.tabId.isNullOrBlank() }
            .sortedBy { it.sort }

        if (sortedTabs.isEmpty()) {
            Logger.w("MainActivity", "mapApiTabs fallback: api tabs empty")
            return defaultTabs
        }

        val mappedTabs = mutableListOf<TabInfo>()
        val seenTabIds = linkedSetOf<String>()

        for (tab in sortedTabs) {
            val rawTabId = tab.tabId.orEmpty().trim()
            // add returns false for an id already seen. With two items "home" at sort 1 and 4,
            // only the sort-1 item survives.
            if (!seenTabIds.add(rawTabId)) continue
            val displayName = tab.name
                ?.takeUnless { it.isBlank() }
                ?: rawTabId

            // Worked example: " Movies " named "Films" becomes ("movies", "Films", "Movies").
            // "kids-zone" named "Kids" becomes ("content_kidszone", "Kids", "kids-zone"). "main"
            // named "Home" becomes ("home", "Home", "main").
            when {
                /**
                 * isHomeTabKey() 对 tabId / 名称归一化后判断是否为首页
                 * */
                isHomeTabKey(rawTabId, displayName) -> {
                    mappedTabs.add(TabInfo("home", displayName, rawTabId))
                }
                else -> {
                    mappedTabs.add(TabInfo(mapContentTabId(rawTabId), displayName, rawTabId))
                }
            }
        }

        if (mappedTabs.none { it.id == "home" }) {
            // Inserts the default Home tab, ("home", "Home", "HOME"), at position 0 so a home page
            // always exists.
            mappedTabs.add(0, defaultTabs.first())
        }


        val contentTabCount = if (mappedTabs.isEmpty()) {
            0
        } else {
            mappedTabs.count { it.id != "home" }
        }
        // A list holding only home (or homes) counts as unusable, so the full default list is
        // returned instead. That list already ends with Live TV.
        if (contentTabCount == 0) {
            Logger.w("MainActivity", "mapApiTabs fallback: no content tabs")
            return defaultTabs
        }

        Logger.d("MainActivity", "mapApiTabs result: ${mappedTabs.joinToString { "${it.id}:${it.filterTabId}" }}")
        // Appended after the log line, so the logged result never shows the Live TV entry.
        mappedTabs.add(
            TabInfo(
                "livetv",
                "Live TV",
                "LIVETV"
            )
        )
        return mappedTabs
    }




    @Suppress("UNUSED_PARAMETER")
    private fun isHandledKey(keyCode: Int): Boolean = false

    // 顶部栏（搜索、收藏、会员、设置与各 Tab）之间的左右键导航
    private fun handleTopBarKey(event: KeyEvent): Boolean {
        if (tabViews.isEmpty()) return false

        val search = getBinding().searchContainer
        val favorite = getBinding().favoriteContainer
        val premium = getBinding().premiumContainer
        val setting = getBinding().settingContainer

        val current = currentFocus ?: return false
        val isRtl = getBinding().root.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val firstTab = tabViews.first()
        val lastTab = tabViews.last()

        when {
            current.id == search.id || current === search -> {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> if (isRtl) firstTab.requestFocus()
                    KeyEvent.KEYCODE_DPAD_RIGHT -> if (!isRtl) firstTab.requestFocus()
                    else -> return false
                }
            }

            current.id == favorite.id || current === favorite -> {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> if (isRtl) premium.requestFocus() else lastTab.requestFocus()
                    KeyEvent.KEYCODE_DPAD_RIGHT -> if (isRtl) lastTab.requestFocus() else premium.requestFocus()
                    else -> return false
                }
            }

            current.id == premium.id || current === premium -> {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> if (isRtl) setting.requestFocus() else favorite.requestFocus()
                    KeyEvent.KEYCODE_DPAD_RIGHT -> if (isRtl) favorite.requestFocus() else setting.requestFocus()
                    else -> return false
                }
            }

            current.id == setting.id || current === setting -> {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> if (!isRtl) premium.requestFocus()
                    KeyEvent.KEYCODE_DPAD_RIGHT -> if (isRtl) premium.requestFocus()
                    else -> return false
                }
            }

            else -> {
                val index = tabViews.indexOfFirst { it === current || it.id == current.id }
                if (index < 0) return false
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> if (isRtl) {
                        if (index >= tabViews.size - 1) favorite.requestFocus() else tabViews[index + 1].requestFocus()
                    } else {
                        if (index <= 0) search.requestFocus() else tabViews[index - 1].requestFocus()
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> if (isRtl) {
                        if (index <= 0) search.requestFocus() else tabViews[index - 1].requestFocus()
                    } else {
                        if (index >= tabViews.size - 1) favorite.requestFocus() else tabViews[index + 1].requestFocus()
                    }

                    else -> return false
                }
            }
        }
        return true
    }

    private fun isTopBarView(view: View): Boolean {
        if (view.id == getBinding().searchContainer.id ||
            view.id == getBinding().favoriteContainer.id ||
            view.id == getBinding().premiumContainer.id ||
            view.id == getBinding().settingContainer.id
        ) {
            return true
        }
        return tabViews.any { it.id == view.id }
    }


    override fun onTrendingEnd() {
        AppStartReport.report(AppStartDotState("trending_end"))
    }


    /**
     * Falls back to 0 when no tab has id "home", including while tabInfos is empty.
     */
    private fun homeTabIndex(): Int {
        val home = tabInfos.indexOfFirst { it.id == "home" }
        return if (home >= 0) home else 0
    }

    /**
     * False for any index outside tabInfos.
     */
    private fun isHomeTab(index: Int): Boolean {
        return tabInfos.getOrNull(index)?.id == "home"
    }

    /**
     * Ids are normalized first, then mapped. "TV-Shows" becomes "tvshows" and then "tvshow".
     * "Films" becomes "movies". "Sports 24" becomes "content_sports24". An id with no ASCII
     * letters or digits, such as "!!!", becomes "content_".
     */
    private fun mapContentTabId(rawTabId: String): String {
        val key = normalizeKey(rawTabId)
        val tvTabKeys = setOf("tv", "tvshow", "tvshows", "tvseries", "series", "show", "shows")
        val moviesTabKeys = setOf("movie", "movies", "film", "films")
        // 内容 Tab 标识按归一化 id 映射
        return when {
            key in tvTabKeys -> "tvshow"
            key in moviesTabKeys -> "movies"
            else -> "content_$key"
        }
    }

    /**
     * Either field can mark the home tab. Id "main" named "Home" counts as home, while "HOME_PAGE"
     * normalizes to "homepage" and does not.
     */
    private fun isHomeTabKey(rawTabId: String, displayName: String): Boolean {
        val rawTabKey = normalizeKey(rawTabId)
        val titleKey = normalizeKey(displayName)
        val homeKeys = setOf("home")
        return rawTabKey in homeKeys || titleKey in homeKeys
    }

    /**
     * Lowercasing with Locale.ROOT gives the same result on every device language. Everything
     * outside a–z and 0–9 is then removed, so a name written entirely in another script normalizes
     * to an empty string.
     */
    private fun normalizeKey(raw: String): String {
        return raw.trim()
            .lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9]"), "")
    }

    private fun currentPageName(): String {
        // An index outside tabInfos reports the home page name.
        val tabType = tabInfos.getOrNull(currentIndex)?.id ?: "home"
        return pageNameForTab(tabType)
    }

    /**
     * "tvshow" maps to "tv_shows". "content_kidszone" loses its prefix and becomes "kidszone".
     * "content_" would strip down to blank, so the tab type itself is returned.
     */
    private fun pageNameForTab(tabType: String): String {
        return when (tabType) {
            "movies" -> "movies"
            "tvshow" -> "tv_shows"
            "home" -> "home"
            else -> tabType.removePrefix("content_").takeIf { it.isNotBlank() } ?: tabType
        }
    }

    /**
     * On the home tab, the home page gets the first chance at back, and a consumed press stops
     * here. Otherwise the press goes through the double-press helper, which decides when the
     * default back runs. On any other tab, back jumps to the home tab, which is not reported as a
     * user selection.
     */
    fun handleBackPressed() {

        if (isHomeTab(currentIndex)) {

            val homeFragment =
                currentFragment as? HomeFragment

            if (homeFragment != null &&
                homeFragment.onBackPressed()
            ) {
                return
            }
        }

        if (isHomeTab(currentIndex)) {

            backPressHelper.onPress {
                // Calls the base implementation directly, because this class's own onBackPressed
                // calls back into handleBackPressed.
                super@MainActivity.onBackPressed()
            }

        } else {

            onTabSelected(
                homeTabIndex(),
                false
            )
        }
    }

    /**
     * Hides the previous fragment and shows the requested one in a single transaction. The same
     * instance twice yields no transaction at all. A different fragment already holding the tag,
     * such as a restored "tab_2", is removed so the new instance can be added under that tag.
     * currentFragment is updated before the commit.
     */
    private fun showFragment(fragment: Fragment, tag: String) {
        if (currentFragment == fragment) return

        Logger.i("MainActivity", "showFragment tag:$tag isAdded:${fragment.isAdded}")
        val ft = supportFragmentManager.beginTransaction()
        currentFragment?.let { ft.hide(it) }
        currentFragment = fragment

        if (!fragment.isAdded) {

            val existing =
                supportFragmentManager.findFragmentByTag(tag)

            // 同一实例已在 FragmentManager 中则不再添加
            if (existing === fragment) {
                Logger.w("MainActivity", "showFragment: skip add, same instance already in FM tag=$tag")

            } else {
                if (existing != null) {
                    ft.remove(existing)
                }
                ft.add(
                    R.id.container,
                    fragment,
                    tag
                )
            }
        }

        ft.show(fragment)
        // Commits even after state has been saved, in which case the change may be lost if the
        // activity is recreated.
        ft.commitAllowingStateLoss()
    }

    override fun onTrendingRender() {
        AppStartReport.report(AppStartDotState("trending_render"))
    }


    /**
     * 页面未销毁、未结束且 FragmentManager 未保存状态时才允许提交事务。
     * */
    private fun canCommitFragments(): Boolean {
        // False once the activity is finishing or destroyed, or once the FragmentManager has saved
        // its state (after onSaveInstanceState and until the next resume).
        if (isFinishing || isDestroyed || supportFragmentManager.isStateSaved) return false
        return true
    }

    /**
     * 弹窗统一入口：无法提交时跳过，展示异常时只记录日志。
     */
    private fun showDialogSafely(dialogTag: String, showAction: () -> Unit) {
        // Home asks for the update check again when the tabs are rebuilt: a dialog already shown stays the one.
        if (supportFragmentManager.findFragmentByTag(dialogTag) != null) return
        if (!canCommitFragments()) {
            Logger.w(
                "MainActivity",
                "skip dialog show($dialogTag): lifecycle=${lifecycle.currentState}, isStateSaved=${supportFragmentManager.isStateSaved}, isFinishing=$isFinishing, isDestroyed=$isDestroyed"
            )
            return
        }
        // An exception thrown while showing the dialog is logged and not rethrown to the caller.
        runCatching { showAction() }
            .onFailure {
                Logger.w(
                    "MainActivity",
                    "show dialog failed($dialogTag): ${it.message.orEmpty()}"
                )
            }
    }

    /**
     * Used only while the home tab is selected; a negative offset is ignored. Any positive scroll
     * shows the gradient and scrolling back to 0 hides it. For example, scrollY 120 shows it and
     * scrollY 0 hides it.
     */
    override fun onHomeContentScrolled(scrollY: Int, contentStartOffsetPx: Int) {
        if (!isHomeTab(currentIndex)) return
        if (contentStartOffsetPx < 0) return
        setTopBarBackgroundVisible(scrollY > 0)
    }


    /**
     * Mirror of the home callback, used only while a non-home tab is selected.
     */
    override fun onChannelContentScrolled(scrollY: Int, contentStartOffsetPx: Int) {
        if (isHomeTab(currentIndex)) return
        if (contentStartOffsetPx < 0) return
        setTopBarBackgroundVisible(scrollY > 0)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only the live TV page changes key routing; every other page goes straight to the default
        // dispatch.
        if (event.action != KeyEvent.ACTION_DOWN) {
            // 非 DOWN 事件：LiveTv 页面拦截返回键
            val currentFragment = currentFragment
            // The back key's release is consumed before it reaches the activity's own key
            // handling.
            if (currentFragment is LiveTvFragment && event.keyCode == 4) { // Back action
                // Don't let Activity handle back button if LiveTvFragment is current and handles it
                return true
            }
        } else {
            // 核心需求：在 H5 (直播) 页面下按导航直接操作 H5 网页
            val currentFragment = currentFragment
            if (currentFragment is LiveTvFragment) {
                // 检查当前焦点是否在顶部导航栏 (TopNavBar) 上
                // 如果焦点在顶部导航栏，我们通常希望方向键用来在导航栏左右移动
                // 只有当前焦点不在 TopNavBar 时，才把事件透传给 H5
                val topNavBar = findViewById<View>(com.movi.cornerstone.com.R.id.topNavBar)
                // If this id is not in the current hierarchy, the lookup returns null and the
                // focus is treated as being outside the top navigation bar.
                val isFocusedOnTopNav = topNavBar?.hasFocus() == true

                if (!isFocusedOnTopNav) {
                    // 直接把事件分发给 H5
                    val keyCode = event.keyCode
                    // Every key press is forwarded to the page. Only digit keys and back stop
                    // here; other keys, including the arrows, also continue into the normal
                    // dispatch.
                    currentFragment.handleNativeKey(keyCode)

                    // 数字键与返回键由 H5 处理，直接吃掉事件
                    if (keyCode in 7..16 || keyCode == KeyEvent.KEYCODE_BACK) { // 7-16 is KEYCODE_0 to KEYCODE_9
                        return true
                    }
                } else {
                    // 如果焦点在 TopNavBar 上，只关注下键，将焦点移交给 H5
                    // 但上下左右等方向键的事件仍然交给系统去把顶部导航移动
                    val keyCode = event.keyCode
                    // From the top navigation bar, down moves focus into the web view and forwards
                    // the key. When the page has no web view yet, down falls through to normal
                    // focus movement.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        val webView = currentFragment.getWebView()
                        if (webView != null) {
                            webView.requestFocus()
                            // 同时利用通用方法分发该向下事件给 H5
                            currentFragment.handleNativeKey(keyCode)
                            return true
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Reached only when no view consumed the key press, and before the system's own directional
     * focus search. Returning true here replaces that search for the row edges and the buttons.
     * Without focus or without tabs, the default handling runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val currentFocused = currentFocus
        val firstTab = tabViews.firstOrNull()
        val lastTab = tabViews.lastOrNull()

        val searchIcon = getBinding().searchContainer
        val collectionIcon = getBinding().favoriteContainer
        val premiumIcon = getBinding().premiumContainer
        val settingsIcon = getBinding().settingContainer

        val isRtl =
            getBinding().root.layoutDirection ==
                    View.LAYOUT_DIRECTION_RTL

        if (currentFocused == null ||
            firstTab == null ||
            lastTab == null
        ) {
            return super.onKeyDown(keyCode, event)
        }

        if (!isRtl) {

            // LTR jumps: left from the first tab goes to search, right from search goes to the
            // first tab, right from the last tab goes to favorite, then through premium to
            // settings, and back the same way. With three tabs, right on tab 2 moves focus to
            // favorite.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                currentFocused.id == firstTab.id
            ) {
                searchIcon.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                currentFocused.id == searchIcon.id
            ) {
                firstTab.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                currentFocused.id == lastTab.id
            ) {
                collectionIcon.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                currentFocused.id == collectionIcon.id
            ) {
                lastTab.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                currentFocused.id == collectionIcon.id
            ) {
                premiumIcon.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                currentFocused.id == premiumIcon.id
            ) {
                collectionIcon.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                currentFocused.id == premiumIcon.id
            ) {
                settingsIcon.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                currentFocused.id == settingsIcon.id
            ) {
                premiumIcon.requestFocus()
                return true
            }

        } else {

            // RTL jumps are the mirror image: right from the first tab goes to search, left from
            // the last tab goes to favorite, and left continues from favorite through premium to
            // settings.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                currentFocused.id == firstTab.id
            ) {
                searchIcon.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                currentFocused.id == searchIcon.id
            ) {
                firstTab.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                currentFocused.id == lastTab.id
            ) {
                collectionIcon.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                currentFocused.id == collectionIcon.id
            ) {
                lastTab.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                currentFocused.id == collectionIcon.id
            ) {
                premiumIcon.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                currentFocused.id == premiumIcon.id
            ) {
                collectionIcon.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&
                currentFocused.id == premiumIcon.id
            ) {
                settingsIcon.requestFocus()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                currentFocused.id == settingsIcon.id
            ) {
                premiumIcon.requestFocus()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Parked tabs and the back-press state are dropped before the base class tears down.
     * Afterwards, the resume mark is reset and the startup report and popup dialog state are
     * released.
     */
    override fun onDestroy() {
        backPressHelper.reset()
        pendingApiTabs = null
        super.onDestroy()
        resumeHandled = false
        AppStartReport.release()
        // Activity 销毁时释放字幕相关资源。
        SubtitleManager.getController().destroy()
        MainPopupDialogFragment.release()
    }

    override fun onBackPressed() {
        // Every back press goes through handleBackPressed, which calls the base implementation
        // only through the double-press helper.
        handleBackPressed()
    }

    /**
     * Saves only the position of the selected tab. After recreation, it indexes the default tabs
     * until server tabs arrive. For example, a saved 3 selects "animation". applyApiTabs then
     * looks that id up in the server list and falls back to 0 if it is absent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("current_fragment_index", currentIndex)
    }
}
