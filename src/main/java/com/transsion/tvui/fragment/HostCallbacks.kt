/*
 * Declares what the activity hosting the tabs must provide. The fragments reach it by casting
 * their activity with as?, so every call is skipped when the host does not implement the
 * interface.
 */
package com.transsion.tvui.fragment

/**
 * What a channel tab asks of the activity that hosts the tabs (MainActivity): the selected tab's view (focus up from
 * the page), the page's scroll (top bar gradient), a retry of the tab list, and focus back on the Home tab.
 */
interface ChannelHostCallback {
    fun getCurrentTabViewId(): Int
    fun onChannelContentScrolled(scrollY: Int, contentStartOffsetPx: Int)
    fun onRetryLoadTabs()
    fun requestHomeTabFocus()
}

/**
 * What the Home tab asks of its host (MainActivity): the update check, the Home tab's view and focus, a retry of the
 * tab list, the page's scroll, and the start-up points of the first page.
 */
interface HomeHostCallback {
    fun checkAppUpdate()
    fun requestHomeTabFocus()
    fun getHomeTabViewId(): Int
    fun isHomeTabFocused(): Boolean
    fun onRetryLoadTabs()
    /**
     * HomeFragment passes the scroll view's top padding as contentStartOffsetPx.
     */
    fun onHomeContentScrolled(scrollY: Int, contentStartOffsetPx: Int)
    fun onTrendingCreate()
    fun onTrendingRender()
    fun onTrendingEnd()
}
