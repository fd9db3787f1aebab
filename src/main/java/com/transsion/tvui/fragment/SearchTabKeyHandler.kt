/*
 * Passes the view, tab, Int and KeyEvent to the fragment's onTabKeyEvent, returning its Boolean.
 */
package com.transsion.tvui.fragment

import android.view.KeyEvent
import android.view.View
import com.transsion.tvui.viewmodel.SearchTab

internal class SearchTabKeyHandler(private val receiver: SearchFragment) :
    (View, SearchTab, Int, KeyEvent) -> Boolean by receiver::onTabKeyEvent
