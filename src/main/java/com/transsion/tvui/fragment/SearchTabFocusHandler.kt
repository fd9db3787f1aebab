/*
 * Forwards each SearchTab passed to this function to the fragment's onTabFocused.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.SearchTab

internal class SearchTabFocusHandler(private val receiver: SearchFragment) :
    (SearchTab) -> Unit by receiver::onTabFocused
