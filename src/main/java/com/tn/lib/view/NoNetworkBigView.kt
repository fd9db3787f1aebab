/*
 * Builds the no-network page in code as a vertical, centered stack: title, message, then a row
 * holding Retry and Settings. The constructor flag decides whether the title may show. Clicks do
 * nothing until the page calls retry and goToSetting.
 */
package com.tn.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.transsion.baseui.R

/**
 * Full-page "no network" state: an optional page title, the message, and two buttons, Retry and
 * Settings, whose actions the page sets with [retry] and [goToSetting]. Retry takes the focus.
 */
class NoNetworkBigView @JvmOverloads constructor(
    context: Context,
    showTitle: Boolean = true,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView = TextView(context).apply { textSize = 22f; setTextColor(0xFFFFFFFF.toInt()) }
    private val retryButton = Button(context).apply { setText(R.string.base_no_network_retry) }
    private val settingButton = Button(context).apply { setText(R.string.base_no_network_settings) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(titleView)
        addView(TextView(context).apply {
            setText(R.string.base_no_network_message)
            textSize = 18f
            setTextColor(0xCCFFFFFF.toInt())
            gravity = Gravity.CENTER
        })
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER
            addView(retryButton)
            addView(settingButton)
        })
        // The title is still empty here, so even a true flag leaves it hidden until showTitle gets
        // a text.
        showTitle(showTitle)
        // post runs the request after construction, once the view is in a hierarchy, so Retry
        // holds focus when the page appears.
        retryButton.post { retryButton.requestFocus() }
    }

    /** Shows or hides the page title; [title] replaces its text when given. */
    @JvmOverloads
    fun showTitle(show: Boolean, title: String? = null) {
        title?.let { titleView.text = it }
        // showTitle(true) with no text stays hidden, and showTitle(true, "Home") shows "Home". A
        // later call with a null title keeps "Home".
        titleView.visibility = if (show && titleView.text.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun retry(action: () -> Unit) {
        // Each call replaces the earlier click listener. The lambda takes no arguments.
        retryButton.setOnClickListener { action() }
    }

    fun goToSetting(action: () -> Unit) {
        settingButton.setOnClickListener { action() }
    }
}
