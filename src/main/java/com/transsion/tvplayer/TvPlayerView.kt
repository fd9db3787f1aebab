/*
 * Inflates the player overlay, looks up its child views and sends remote-control key presses to a
 * TvPlayerController built over this view. Callers drive the overlay through its update and
 * visibility methods. They also pass in a coroutine scope to start subtitle rendering. The
 * settings panel is linked to the control bar and to the subtitle state, and closing the panel
 * returns the controller to its INITIAL state.
 */
package com.transsion.tvplayer

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.avery.subtitle.widget.SimpleSubtitleView
import kotlinx.coroutines.CoroutineScope

/**
 * Full-screen player overlay shown over [PlayerHolder]'s video: title, subtitles (two lines for
 * bilingual mode), centre play button, loading indicator, control bar and settings panel. Keys are
 * handled by its [TvPlayerController].
 */
class TvPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * This block must stay above the property declarations. Kotlin runs initializers in order, so
     * the layout has to be inflated before the findViewById lookups below can find its children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.tv_player_view, this, true)
        isFocusable = true
        isFocusableInTouchMode = true
        // The overlay itself takes focus before any of its children do.
        descendantFocusability = FOCUS_BEFORE_DESCENDANTS
    }

    private val controlBar: TvPlayerControlBar = findViewById(R.id.playerControlBar)
    private val settingsPanel: TvPlayerSettingsPanel = findViewById(R.id.playerSettingsPanel)
    private val subtitleBottom: SimpleSubtitleView = findViewById(R.id.subtitleViewBottom)
    private val subtitleTop: SimpleSubtitleView = findViewById(R.id.subtitleViewTop)
    private val tvTitle: TextView = findViewById(R.id.tvPlayerTitle)
    private val tvCenterPlay: TextView = findViewById(R.id.tvCenterPlay)
    private val loadingIndicator: ProgressBar = findViewById(R.id.pbPlayerLoading)
    private val controller = TvPlayerController(this)
    private var subtitleRenderer: TvSubtitleRenderer? = null

    init {
        settingsPanel.setControlBar(controlBar)
        settingsPanel.setOnRequestCloseSettingsListener {
            controller.updateUiState(TvPlayerController.PlayerUiState.INITIAL)
        }
        // This block runs after the controller and panel fields exist, and the overlay starts out
        // HIDDEN.
        controller.updateUiState(TvPlayerController.PlayerUiState.HIDDEN)
    }

    fun getControlBar(): TvPlayerControlBar = controlBar

    fun getController(): TvPlayerController = controller

    fun getSettingsPanel(): TvPlayerSettingsPanel = settingsPanel

    /**
     * Starts subtitle rendering in [scope] and hands the subtitle state to the settings panel;
     * replaces any earlier runtime.
     */
    fun bindSubtitleRuntime(scope: CoroutineScope): SubtitleRuntime {
        // The earlier renderer is released first, so only one renderer draws into the two subtitle
        // views.
        releaseSubtitleRuntime()
        val runtime = SubtitleRuntime()
        subtitleRenderer = TvSubtitleRenderer(subtitleBottom, subtitleTop, runtime).also { it.initialize(scope) }
        settingsPanel.setSubtitleManager(runtime)
        return runtime
    }

    fun releaseSubtitleRuntime() {
        subtitleRenderer?.release()
        subtitleRenderer = null
    }

    /** Also shows the centre play button while paused. */
    fun updatePlayPauseState(isPlaying: Boolean) {
        controlBar.updatePlayPauseState(isPlaying)
        tvCenterPlay.visibility = if (isPlaying) View.GONE else View.VISIBLE
    }

    fun setCenterPlayButtonVisible(visible: Boolean) {
        tvCenterPlay.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLoadingIndicatorVisible(visible: Boolean) {
        loadingIndicator.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateProgress(positionMs: Long, durationMs: Long) {
        controlBar.updateProgress(positionMs, durationMs)
    }

    /** @param tag shown after the title, e.g. the episode ("S01 05") */
    fun setTitleText(title: String, tag: String? = null) {
        // A null or blank tag leaves the plain title. Otherwise two spaces separate title and tag,
        // so "Show" and "S01 05" give "Show  S01 05".
        tvTitle.text = if (tag.isNullOrBlank()) title else "$title  $tag"
    }

    internal fun setTitleVisible(visible: Boolean) {
        tvTitle.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Moves the settings panel so its visible content ends [offsetPx] above the control bar. */
    fun alignSettingsPanelAboveQuickButtons(offsetPx: Int) {
        // top is the layout position and ignores translation, so each call sets the offset afresh
        // instead of adding to the last one. For example, a panel top of 100 plus a content bottom
        // of 500 gives 600. With a control bar top of 900 and an offset of 20, translationY = 900
        // - 20 - 600 = 280.
        val contentBottom = settingsPanel.top + settingsPanel.contentBottomForAlign
        settingsPanel.translationY = (controlBar.top - offsetPx - contentBottom).toFloat()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events reach the controller, and one it handles is consumed. Key-up events
        // and unhandled keys go on to normal dispatch.
        if (event.action == KeyEvent.ACTION_DOWN && controller.handleKey(event.keyCode)) return true
        return super.dispatchKeyEvent(event)
    }
}
