/*
 * Forwards each SearchTab passed to this function to the fragment's performTabSelect.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.SearchTab

internal class SearchTabClickHandler(private val receiver: SearchFragment) :
    (SearchTab) -> Unit by receiver::performTabSelect
