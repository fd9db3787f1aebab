package com.transsion.tvplayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import java.util.Locale

/**
 * The player's bottom bar: play state, elapsed and total time, a progress bar, and the quick
 * buttons that open the settings panel on their type (quality, speed, aspect ratio, language).
 */
class TvPlayerControlBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** The host seeks when the progress bar is moved by touch. */
    interface Callback {
        fun onSeekTo(position: Long)
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.tv_player_control_bar, this, true)
    }

    val tvQuality: TextView = findViewById(R.id.tvQuality)
    val tvSpeed: TextView = findViewById(R.id.tvSpeed)
    val tvAspectRatio: TextView = findViewById(R.id.tvAspectRatio)
    val tvLanguage: TextView = findViewById(R.id.tvLanguage)
    private val tvPlayState: TextView = findViewById(R.id.tvPlayState)
    private val tvPosition: TextView = findViewById(R.id.tvPosition)
    private val tvDuration: TextView = findViewById(R.id.tvDuration)
    private val seekBar: SeekBar = findViewById(R.id.playerSeekBar)
    private var callback: Callback? = null

    init {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) callback?.onSeekTo(progress.toLong())
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun updateQualityText(text: String) {
        tvQuality.text = text
    }

    fun updateSpeedText(text: String) {
        tvSpeed.text = text
    }

    fun updateAspectRatioText(text: String) {
        tvAspectRatio.text = text
    }

    fun updateLanguageText(text: String) {
        tvLanguage.text = text
    }

    fun updateProgress(positionMs: Long, durationMs: Long) {
        seekBar.max = durationMs.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
        seekBar.progress = positionMs.coerceIn(0L, durationMs.coerceAtLeast(0L)).toInt()
        tvPosition.text = formatTime(positionMs)
        tvDuration.text = formatTime(durationMs)
    }

    fun updatePlayPauseState(isPlaying: Boolean) {
        tvPlayState.setText(if (isPlaying) R.string.tv_player_pause else R.string.tv_player_play)
    }

    /** "m:ss", or "h:mm:ss" from an hour up. */
    private fun formatTime(ms: Long): String {
        val total = ms.coerceAtLeast(0L) / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%d:%02d", m, s)
    }
}
