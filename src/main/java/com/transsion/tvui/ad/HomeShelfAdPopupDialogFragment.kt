/*
 * Shows a full-screen dialog that loads an H5 link in a WebView and closes on the close button or
 * the back key. showIfReady is the entry point: it skips when a popup with its tag is already in
 * the manager or the link is blank, and otherwise passes the link through fragment arguments. The
 * view binding lives from onCreateView to onDestroyView, where the WebView is destroyed before the
 * binding is dropped. The footer hint swaps a "|" in a string resource for a back-key icon that
 * CenteredImageSpan centres on the text line.
 */
package com.transsion.tvui.ad

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.transsion.tvui.R
import compat.ContextColors
import app.binding.HomeShelfAdPopupBinding
import logging.AppLogger

/**
 * 首页货架式广告点击弹窗
 * 通过 WebView 加载 H5 页面，
 * 支持点击关闭按钮或按返回键关闭弹窗。
 */
class HomeShelfAdPopupDialogFragment() : DialogFragment() {

    /** The link goes in the arguments, so the fragment manager can re-create the popup after a restore. */
    constructor(h5Url: String) : this() {
        arguments = bundleOf(ARG_H5_URL to h5Url)
    }

    /**
     * Read from the arguments on every access; it throws if the fragment has no arguments, as when
     * the no-arg constructor is used alone, and a missing key becomes an empty string.
     */
    private val h5Url: String get() = requireArguments().getString(ARG_H5_URL).orEmpty()

    companion object {
        private const val TAG = "HomeShelfAdPopupDialogFragment"
        private const val ARG_H5_URL = "h5Url"

        /** 显示弹窗，已存在时不重复弹出。 @param h5Url 外部传入的 H5 页面链接 */
        fun showIfReady(fragmentManager: FragmentManager, h5Url: String) {
            // Uses the same tag passed to show below, so a second call while the popup is in the
            // manager is ignored.
            if (fragmentManager.findFragmentByTag("HomeShelfAdPopupDialog") != null) {
                AppLogger.info(TAG, "showIfReady() --> 弹窗已展示，跳过", false)
                return
            }
            if (h5Url.isBlank()) {
                AppLogger.warn(TAG, "showIfReady() --> H5 链接为空，跳过", false)
                return
            }
            HomeShelfAdPopupDialogFragment(h5Url)
                .show(fragmentManager, "HomeShelfAdPopupDialog")
            AppLogger.info(TAG, "showIfReady() --> 弹窗已展示", false)
        }
    }

    private var _binding: HomeShelfAdPopupBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = HomeShelfAdPopupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // The WebView is released while the binding is still set; the binding is cleared only
        // after super returns.
        binding.webView.removeAllViews()
        binding.webView.destroy()
        super.onDestroyView()
        _binding = null
        AppLogger.info(TAG, "onDestroyView() --> 弹窗已关闭", false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 关闭按钮点击 → 关闭弹窗
        binding.closeButton.setOnClickListener {
            AppLogger.info(TAG, "closeButton.onClick() --> 用户点击关闭", false)
            safeDismiss()
        }

        // Copies focus into the selected state, so the button's selected look follows D-pad focus.
        binding.closeButton.setOnFocusChangeListener { _, hasFocus ->
            binding.closeButton.isSelected = hasFocus
        }

        binding.webView.apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                // Script and DOM storage are enabled for the H5 page, while file and content URL
                // access stay off.
                allowFileAccess = false
                allowContentAccess = false
            }
            webViewClient = ErrorLoggingWebViewClient()
            loadUrl(h5Url)
            AppLogger.info(TAG, "onViewCreated() --> WebView 加载 H5: $h5Url", false)
        }

        // Posting waits until the view is attached and laid out before taking focus; the check
        // skips this if the host activity is finishing or destroyed.
        binding.root.post {
            if (activity != null && !activity!!.isDestroyed && activity != null && !activity!!.isFinishing) {
                binding.closeButton.requestFocus()
            }
        }
        binding.hintText.text = buildBackHintText()
    }

    /** 构建尾部提示文案：仅在 "|" 位置内嵌返回键图标，其余文字正常拼接。 */
    private fun buildBackHintText(): SpannableStringBuilder {
        val fullText = getString(R.string.tv_home_ad_back_to_close_hint)
        val span = SpannableStringBuilder(fullText)
        val iconIndex = fullText.indexOf("|")
        // Without a "|", the text is returned unchanged; the same happens when the drawable can't
        // be loaded.
        if (iconIndex < 0) return span

        val iconDrawable = ContextColors.getDrawable(requireContext(), R.drawable.ic_back_button)
            ?: return span
        val textSize = binding.hintText.textSize.toInt()
        // The icon is a square sized to the text in px, for example 24 px text gives 24×24 bounds,
        // and the span below covers exactly the "|" character so the icon replaces it.
        iconDrawable.setBounds(0, 0, textSize, textSize)

        // 作为同一行文字的内嵌图标，和文字文本垂直居中对齐
        span.setSpan(
            CenteredImageSpan(iconDrawable),
            iconIndex, iconIndex + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        return span
    }

    /** 将图标垂直居中于文字行的 ImageSpan */
    class CenteredImageSpan(drawable: Drawable, verticalAlignment: Int = ALIGN_BOTTOM) : ImageSpan(drawable, verticalAlignment) {
        override fun draw(
            canvas: Canvas, text: CharSequence?, start: Int, end: Int,
            x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
        ) {
            val drawable = getDrawable()
            val fm = paint.fontMetricsInt
            // Centres the icon on the midpoint between ascent and descent; for example, y=100,
            // ascent=-28 and descent=8 give (108+72)/2=90, and a 24 px icon gives 90-12=78, so it
            // spans 78 to 102.
            val transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.bounds.bottom / 2
            canvas.save()
            canvas.translate(x, transY.toFloat())
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Only the back key-up is consumed and closes the popup through safeDismiss; the key-down
        // returns false and falls through.
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                safeDismiss()
                true
            } else {
                false
            }
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Makes the window transparent, dims what lies behind it by 0.7 and fills the screen; this
        // is done in onStart, when the dialog window exists.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.7f)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun safeDismiss() {
        try {
            // dismissAllowingStateLoss does not throw when state is already saved, and any other
            // exception is logged instead of thrown.
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            AppLogger.warn(TAG, "safeDismiss() --> 关闭弹窗异常: ${e.message}", false)
        }
    }
}
