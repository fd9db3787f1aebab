/*
 * Shows a D-pad driven settings panel above a TV player's quick buttons and routes every forwarded
 * key through handleKey to one of three handlers chosen by focusLevel: quick-button level,
 * single-row options for QUALITY, SPEED and ASPECT_RATIO, or the two-column audio/subtitle layout
 * for LANGUAGE. Option lists live in optionsByType, and the LANGUAGE list is rebuilt from the
 * audio language manager while subtitle rows come from the subtitle runtime state. Confirming an
 * option rewrites the isSelected flags, rebuilds the views and reports through callback.
 * Remembered indices and a focus snapshot let the panel resume where it was left after hide and
 * show.
 */
package com.transsion.tvplayer

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.ui.getBoldTypeface
import app.ui.getDefaultTypeface
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffExtCaption
import logging.AppLogger

/**
 * 设置面板
 *
 * 显示在快捷按钮上方，支持：
 * 1. 快捷按钮层级 -> 选项层级（OK/上键 进入）
 * 2. 选项层级 -> 快捷按钮层级（返回键返回）
 * 3. 每次显示默认在快捷按钮焦点层
 * 4. 记住上次选择的选项
 *
 * 所有背景使用 drawable 统一管理
 *
 * 快捷按钮失去焦点时，通过 isSelected 保持选中状态
 */
class TvPlayerSettingsPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflates with attachToRoot true before the findViewById property initializers below run;
     * Kotlin runs initializers and init blocks in declaration order, so this block must stay above
     * them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.tv_player_settings_panel, this, true)
    }

    /* ── 专用容器 ── */

    /** LANGUAGE 类型隐藏，其它类型显示 */
    private val optionsRow: LinearLayout = findViewById(R.id.optionsRow)

    /** LANGUAGE 类型显示，其它类型隐藏 */
    private val languageContainer: ConstraintLayout = findViewById(R.id.languageContainer)

    /** Audio 列容器 */
    private val audioColumn: LinearLayout = findViewById(R.id.audioColumn)

    /** Audio 滚动区域 */
    private val audioOptionsScroll: ScrollView = findViewById(R.id.audioOptionsScroll)

    /** Audio 语言列容器 */
    private val audioOptionsRow: LinearLayout = findViewById(R.id.audioOptionsRow)

    /** Subtitle 列容器 */
    private val subtitleColumn: LinearLayout = findViewById(R.id.subtitleColumn)

    /** Subtitle 选项列容器 */
    private val subtitleOptionsRow: LinearLayout = findViewById(R.id.subtitleOptionsRow)

    /** Subtitle 滚动区域 */
    private val subtitleOptionsScroll: ScrollView = findViewById(R.id.subtitleOptionsScroll)

    /** Subtitle 是否焦点在当前列（true=Subtitle, false=Audio） */
    private var subtitleColumnFocused: Boolean = false
    /**
     * Row index the audio column points at inside audioOptionsRow; clampSelection keeps it within
     * 0..childCount-1, or at 0 when the column is empty.
     */
    private var audioIndex: Int = 0
    private var subtitleIndex: Int = 0
    /**
     * Snapshot fields written together by saveFocusSnapshot and read by enterOptionLevel only once
     * hasSavedState is true, so reopening LANGUAGE resumes the last column and rows.
     */
    private var savedSubtitleColumnFocused: Boolean = false
    private var hasSavedState: Boolean = false
    /**
     * Focused position in optionViews for the single-row types; it also indexes
     * optionsByType[currentType], since both lists are built in the same order.
     */
    private var optionIndex: Int = 0
    /**
     * Start at -1 before any snapshot exists; enterOptionLevel ignores them until hasSavedState is
     * set, and clampSelection pulls any restored value back into range.
     */
    private var savedAudioIndex: Int = -1
    private var savedSubtitleIndex: Int = -1
    /* ── 状态 ── */
    private var currentType: SettingType = SettingType.QUALITY
    /**
     * Type that show() reopens on; switchSettingType, enterOptionLevel and saveCurrentIndex keep
     * it equal to the last type the user worked in.
     */
    private var savedType: SettingType = SettingType.QUALITY
    /**
     * Chooses which key handler handleKey runs and whether the refresh methods move real focus
     * into the option rows.
     */
    private var focusLevel: FocusLevel = FocusLevel.QUICK_BUTTONS
    /**
     * Last focused index per type; findInitialOptionIndex prefers it over the options' own
     * isSelected flag while it is still in range.
     */
    private val lastIndexByType = mutableMapOf<SettingType, Int>()
    /**
     * Options per type. SPEED and ASPECT_RATIO get defaults in init, QUALITY only arrives through
     * setOptions, and LANGUAGE is overwritten with the visible audio options on every
     * rebuildSideRows.
     */
    private val optionsByType = mutableMapOf<SettingType, List<SettingOption>>()
    /**
     * Parallel to the children of subtitleOptionsRow: row 0 is always the bilingual switch and
     * caption i sits at row i + 1.
     */
    private var subtitleRows: List<SubtitleRowModel> = emptyList()
    /**
     * Views for the single row, in the same order as optionsByType[currentType]; rebuildOptionRow
     * replaces it whenever the row is redrawn.
     */
    private var optionViews: List<View> = emptyList()

    /* ── 外部依赖 ── */

    private var controlBar: TvPlayerControlBar? = null
    /**
     * Receives confirmed options and blocked premium choices; while it is null, selections still
     * update the panel but nothing is reported.
     */
    var callback: PanelCallback? = null
    /**
     * Invoked only for Back at the quick-button level; the panel does not hide itself there.
     */
    private var closeListener: (() -> Unit)? = null
    private var subtitleManager: SubtitleRuntime? = null
    private var audioLanguageManager: AudioLanguageManager? = null

    /** 外部传入可用设置入口；空列表表示使用全部类型 */
    private var availableSettingTypes: List<SettingType> = emptyList()

    /**
     * The panel starts hidden, and show() is the only place it becomes visible.
     */
    init {
        visibility = View.GONE
        isFocusable = true
        isFocusableInTouchMode = true

        // 初始化 SPEED 和 ASPECT_RATIO 的默认选项
        optionsByType[SettingType.SPEED] = listOf(
            SettingOption(context.getString(R.string.tv_player_speed_0_5x), "0.5"),
            SettingOption(context.getString(R.string.tv_player_speed_0_75x), "0.75"),
            SettingOption(context.getString(R.string.tv_player_speed_1x), "1.0", isSelected = true),
            SettingOption(context.getString(R.string.tv_player_speed_1_25x), "1.25"),
            SettingOption(context.getString(R.string.tv_player_speed_1_5x), "1.5"),
            SettingOption(context.getString(R.string.tv_player_speed_2x), "2.0")
        )
        // The entries marked isSelected = true (1.0x speed and fit) are where focus lands the
        // first time a type is entered, because findInitialOptionIndex falls back to the selected
        // option when nothing is remembered.
        optionsByType[SettingType.ASPECT_RATIO] = listOf(
            SettingOption(context.getString(R.string.tv_player_aspect_fit), "fit", isSelected = true),
            SettingOption(context.getString(R.string.tv_player_aspect_fill), "fill"),
            SettingOption(context.getString(R.string.tv_player_aspect_stretch), "stretch")
        )
    }

    /**
     * Applies the highlight at once: a visible panel marks the current type's button, a hidden one
     * passes null and clears all four buttons.
     */
    fun setControlBar(bar: TvPlayerControlBar) {
        controlBar = bar
        updateQuickButtonSelection(if (isVisible) currentType else null)
    }

    fun setOnRequestCloseSettingsListener(listener: (() -> Unit)?) {
        closeListener = listener
    }

    fun setSubtitleManager(manager: SubtitleRuntime) {
        subtitleManager = manager
    }

    fun setAudioLanguageManager(manager: AudioLanguageManager) {
        audioLanguageManager = manager
    }

    /**
     * An empty list makes left/right navigation walk every SettingType in declaration order.
     */
    fun setAvailableSettingTypes(types: List<SettingType>) {
        availableSettingTypes = types
    }

    /** 当前面板的设置类型 */
    fun getCurrentSettingType(): SettingType = currentType

    /** 语言设置数据刷新，只在 Language 入口可见时重建侧栏和布局。 */
    fun notifyLanguageDataChanged() {
        // Ignored unless LANGUAGE is current; it rebuilds even at the quick-button level so the
        // columns are ready when entered.
        if (currentType != SettingType.LANGUAGE) return
        rebuildSideRows()
        if (focusLevel == FocusLevel.LANGUAGE_OPTIONS) {
            // Clamped because the new data can be shorter, e.g. audioIndex 3 with only two audio
            // tracks left becomes 1.
            clampSelection()
            refreshLanguageViews()
        }
    }

    /** 可见内容容器的底部位置，用于面板对齐。 */
    val contentBottomForAlign: Int
        get() {
            // Uses the bottom of whichever container is visible; if both are GONE the result is 0.
            val optionsBottom = if (optionsRow.visibility == View.VISIBLE) optionsRow.bottom else 0
            val languageBottom = if (languageContainer.visibility == View.VISIBLE) languageContainer.bottom else 0
            return maxOf(optionsBottom, languageBottom)
        }

    /* ═══════════════ 状态查询 ═══════════════ */

    val isPanelVisible: Boolean get() = visibility == View.VISIBLE

    /* ═══════════════ 公开方法 ═══════════════ */

    fun show() {
        // Repeated calls while visible do nothing, so an open panel keeps its level and focus.
        if (!isVisible) {
            visibility = View.VISIBLE
            // 每次显示都恢复到上次选择的设置类型
            currentType = savedType
            // Each show starts at the quick-button level with real focus on the saved type's
            // button and no static highlight, because the focused button already marks the type.
            focusLevel = FocusLevel.QUICK_BUTTONS
            updateColumnVisibility()
            updateQuickButtonSelection(null)
            syncQuickButtonFocus(currentType)
            AppLogger.log(TAG, "设置面板显示，当前类型=$currentType")
        }
    }

    fun hide() {
        if (isVisible) {
            // Saved before hiding so the next enterOptionLevel can resume at the same index or
            // column.
            saveCurrentIndex()
            visibility = View.GONE
            focusLevel = FocusLevel.QUICK_BUTTONS
            currentType = savedType
            updateQuickButtonSelection(null)
            AppLogger.log(TAG, "设置面板隐藏")
            // 清除快捷按钮的静态选中和焦点状态，避免面板隐藏后按钮仍显示选中/聚焦
            controlBar?.let { bar ->
                bar.tvQuality.isSelected = false
                // Static selection and focus are stripped from all four buttons so none keeps a
                // highlight after the panel is gone.
                bar.tvSpeed.isSelected = false
                bar.tvAspectRatio.isSelected = false
                bar.tvLanguage.isSelected = false
                bar.tvQuality.clearFocus()
                bar.tvSpeed.clearFocus()
                bar.tvAspectRatio.clearFocus()
                bar.tvLanguage.clearFocus()
            }
        } else {
            // Hiding an already hidden panel only logs, so the saved state is left alone.
            AppLogger.log(TAG, "设置面板隐藏   isVisible==false")
        }
    }

    /**
     * Moves real focus to the row recorded in the indices; getChildAt returns null for an index
     * outside the children, and then no focus request is made.
     */
    fun restoreFocus() {
        if (!isVisible) return
        when (currentType) {
            SettingType.LANGUAGE -> {
                val view = if (subtitleColumnFocused) {
                    subtitleOptionsRow.getChildAt(subtitleIndex)
                } else {
                    audioOptionsRow.getChildAt(audioIndex)
                }
                view?.requestFocus()
            }
            else -> optionViews.getOrNull(optionIndex)?.requestFocus()
        }
    }

    /**
     * Returns true when the key was consumed; on false the caller may handle the key itself.
     */
    fun handleKey(keyCode: Int): Boolean {
        return when (focusLevel) {
            FocusLevel.QUICK_BUTTONS -> handleQuickButtonsKey(keyCode)
            FocusLevel.OPTIONS -> handleOptionsKey(keyCode)
            FocusLevel.LANGUAGE_OPTIONS -> handleLanguageOptionsKey(keyCode)
        }
    }

    /**
     * 切换到上一个可用设置类型。
     */
    fun selectPreviousSettingType() {
        // For a type missing from the list, indexOf gives -1, so moving left does nothing.
        val types = availableSettingTypes.ifEmpty { SettingType.entries }
        val index = types.indexOf(currentType)
        if (index > 0) {
            switchSettingType(types[index - 1])
        }
    }

    /**
     * 切换到下一个可用设置类型。
     */
    fun selectNextSettingType() {
        // Example: types [QUALITY, LANGUAGE] with currentType SPEED gives index -1, which is below
        // size - 1 = 1, so moving right jumps to QUALITY.
        val types = availableSettingTypes.ifEmpty { SettingType.entries }
        val index = types.indexOf(currentType)
        if (index < types.size - 1) {
            switchSettingType(types[index + 1])
        }
    }

    /**
     * 切换当前设置类型并刷新对应选项。
     *
     * @param type 点击或焦点进入的设置类型
     */
    fun switchSettingType(type: SettingType) {
        // Choosing the current type again returns early, so its level and containers are not
        // reset.
        if (currentType == type) return
        currentType = type
        savedType = type
        // A type change always drops back to the quick-button level and rebuilds the matching
        // container before the button gets focus.
        focusLevel = FocusLevel.QUICK_BUTTONS
        updateColumnVisibility()
        syncQuickButtonFocus(type)
        updateQuickButtonSelection(null)
        AppLogger.log(TAG, "切换设置类型到 $type")
    }

    /** 设置指定类型的选项列表，当前类型可见时重建选项行。 */
    fun setOptions(type: SettingType, options: List<SettingOption>) {
        // While the panel is hidden or another type is shown the list is only stored;
        // updateColumnVisibility builds it on the next show or switch.
        optionsByType[type] = options
        if (type == currentType && isVisible) {
            rebuildOptionRow()
        }
    }

    fun getOptions(type: SettingType): List<SettingOption>? = optionsByType[type]

    /* ═══════════════ 内部逻辑 ═══════════════ */

    /** 更新快捷按钮的选中高亮状态。 */
    private fun updateQuickButtonSelection(type: SettingType?) {
        // Each button is selected only when it matches type, so null clears all four; without a
        // control bar nothing happens.
        val bar = controlBar ?: return
        bar.tvQuality.isSelected = type == SettingType.QUALITY
        bar.tvSpeed.isSelected = type == SettingType.SPEED
        bar.tvAspectRatio.isSelected = type == SettingType.ASPECT_RATIO
        bar.tvLanguage.isSelected = type == SettingType.LANGUAGE
    }

    /* ═══════════════ 快捷按钮层级能力 ═══════════════ */

    /** 快捷按钮层级的按键处理。 */
    private fun handleQuickButtonsKey(keyCode: Int): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> selectPreviousSettingType()
            KeyEvent.KEYCODE_DPAD_RIGHT -> selectNextSettingType()
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_DPAD_UP -> enterOptionLevel()
            // Down is consumed with no action so it does not reach another handler.
            KeyEvent.KEYCODE_DPAD_DOWN -> {
            }
            KeyEvent.KEYCODE_BACK -> closeListener?.invoke()
            else -> return false
        }
        return true
    }

    /**
     * Records the type as savedType before branching so a later show() returns to it.
     */
    private fun enterOptionLevel() {
        val type = currentType
        savedType = type
        if (type == SettingType.LANGUAGE) {
            // 音轨和字幕是两列扁平选项，恢复上次焦点时只保留当前列表能承载的位置。
            focusLevel = FocusLevel.LANGUAGE_OPTIONS
            // A saved snapshot wins over the managers' current selection, so the user lands where
            // they left rather than on the active track.
            if (hasSavedState) {
                subtitleColumnFocused = savedSubtitleColumnFocused
                audioIndex = savedAudioIndex
                subtitleIndex = savedSubtitleIndex
            } else {
                subtitleColumnFocused = false
                // Without a snapshot, focus starts on the selected audio option and on the row of
                // the primary caption.
                audioIndex = findLanguageSelectedIndex()
                subtitleIndex = findSubtitleSelectedIndex()
            }
            clampSelection()
            refreshLanguageViews()
        } else {
            // 空选项集时保持在快捷按钮层
            if (optionsByType[type].orEmpty().isEmpty()) {
                AppLogger.log(TAG, "当前类型无可用选项，保持在快捷层 type=$currentType")
                return
            }
            focusLevel = FocusLevel.OPTIONS
            optionIndex = findInitialOptionIndex(currentType)
            // Storing the start index at once means returning without moving still remembers it.
            lastIndexByType[currentType] = optionIndex
            refreshOptionViews()
        }
        // Marks the type's button as selected while focus moves into the options, so the button
        // stays highlighted without focus.
        updateQuickButtonSelection(currentType)
        AppLogger.log(TAG, "进入选项层级, type=$currentType, index=$optionIndex")
    }

    /* ═══════════════ 选项层级能力 ═══════════════ */

    private fun handleOptionsKey(keyCode: Int): Boolean {
        // A type with no list leaves the key unconsumed.
        val options = optionsByType[currentType] ?: return false

        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // At the first or last option the index stays put but the key is still consumed,
                // so focus cannot slip out of the row.
                if (optionIndex > 0) {
                    optionIndex--
                    lastIndexByType[currentType] = optionIndex
                    refreshOptionViews()
                }
                true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (optionIndex < options.size - 1) {
                    optionIndex++
                    lastIndexByType[currentType] = optionIndex
                    refreshOptionViews()
                }
                true
            }

            // Up is swallowed so it cannot move focus above the row.
            KeyEvent.KEYCODE_DPAD_UP -> true

            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                confirmOption()
                true
            }

            // Down and Back both leave the row and restyle it without focus.
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_BACK -> {
                returnToQuickButtons()
                true
            }

            else -> false
        }
    }

    /* ═══════════════ 扁平选项层级能力 ═══════════════ */

    /** LANGUAGE 类型使用双列扁平选项，左右切列、上下切项，和单排设置项互不影响。 */
    private fun handleLanguageOptionsKey(keyCode: Int): Boolean {
        // Every D-pad, OK and Back key is consumed here; only other keys return false.
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Subtitle列 -> Audio列；Audio列无处可去，消费事件避免触发水平步进。
                if (subtitleColumnFocused) {
                    subtitleColumnFocused = false
                    clampSelection()
                    saveFocusSnapshot()
                    refreshLanguageViews()
                    AppLogger.log(TAG, "切换到 Audio 列")
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Audio列 -> Subtitle列（有选项时才切换）
                if (!subtitleColumnFocused && subtitleOptionsRow.childCount > 0) {
                    subtitleColumnFocused = true
                    clampSelection()
                    saveFocusSnapshot()
                    refreshLanguageViews()
                    AppLogger.log(TAG, "切换到 Subtitle 列")
                }
                return true
            }

            // Up stops at row 0 of the active column without leaving the level.
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (subtitleColumnFocused) {
                    if (subtitleIndex > 0) {
                        subtitleIndex--
                        saveFocusSnapshot()
                        refreshLanguageViews()
                    }
                } else {
                    if (audioIndex > 0) {
                        audioIndex--
                        saveFocusSnapshot()
                        refreshLanguageViews()
                    }
                }
                return true
            }

            // Down past the last row leaves to the quick buttons, e.g. three audio rows with
            // audioIndex 2 returns instead of moving.
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (subtitleColumnFocused) {
                    val count = subtitleOptionsRow.childCount
                    if (subtitleIndex < count - 1) {
                        subtitleIndex++
                        saveFocusSnapshot()
                        refreshLanguageViews()
                    } else {
                        returnToQuickButtons()
                    }
                } else {
                    val count = audioOptionsRow.childCount
                    if (audioIndex < count - 1) {
                        audioIndex++
                        saveFocusSnapshot()
                        refreshLanguageViews()
                    } else {
                        returnToQuickButtons()
                    }
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                // Confirm acts on the focused column only and keeps the other column's index as it
                // is.
                confirmSelection()
                return true
            }

            KeyEvent.KEYCODE_BACK -> {
                returnToQuickButtons()
                return true
            }

            else -> return false
        }
    }

    /**
     * Restyles the rows without focus before saving the index and handing focus back to the type's
     * quick button.
     */
    private fun returnToQuickButtons() {
        AppLogger.log(TAG, "回到快捷按钮层级")
        val type = currentType
        focusLevel = FocusLevel.QUICK_BUTTONS
        // 退出时重置选项视觉状态
        when (type) {
            SettingType.LANGUAGE -> refreshUnfocusedRows()
            else -> refreshUnfocusedOptions()
        }
        saveCurrentIndex()
        updateQuickButtonSelection(null)
        syncQuickButtonFocus(type)
        AppLogger.log(TAG, "回到快捷按钮层级")
    }

    /* ═══════════════ 快捷按钮焦点同步 ═══════════════ */

    private fun syncQuickButtonFocus(type: SettingType) {
        // Clears every button's static selection and then requests focus on the type's button.
        // switchSettingType and returnToQuickButtons also call updateQuickButtonSelection(null),
        // so all four end up unselected.
        AppLogger.log(TAG, "同步快捷按钮焦点到 $type")
        val bar = controlBar ?: return
        bar.tvQuality.isSelected = false
        bar.tvSpeed.isSelected = false
        bar.tvAspectRatio.isSelected = false
        bar.tvLanguage.isSelected = false
        when (type) {
            SettingType.QUALITY -> bar.tvQuality.requestFocus()
            SettingType.SPEED -> bar.tvSpeed.requestFocus()
            SettingType.ASPECT_RATIO -> bar.tvAspectRatio.requestFocus()
            SettingType.LANGUAGE -> bar.tvLanguage.requestFocus()
        }
    }

    /* ═══════════════ 面板对齐 ═══════════════ */

    /** 执行面板对齐，由 post 调用 */
    private fun alignAboveQuickButtons() {
        // Nothing is aligned unless the direct parent is a TvPlayerView; the fixed value 16 is
        // passed to it unchanged.
        val parentView = parent as? TvPlayerView ?: return
        parentView.alignSettingsPanelAboveQuickButtons(16)
    }

    /* ═══════════════ 内部刷新与保存 ═══════════════ */

    /** 以无焦点状态刷新音轨和字幕行 */
    private fun refreshUnfocusedRows() {
        // Audio rows keep their selected look from the LANGUAGE options and lose focus styling.
        val audioOptions = optionsByType[SettingType.LANGUAGE].orEmpty()
        for (i in 0 until audioOptionsRow.childCount) {
            val child = audioOptionsRow.getChildAt(i)
            val selected = audioOptions.getOrNull(i)?.isSelected == true
            bindOptionStyle(child, isSelected = selected, isFocused = false)
        }
        for (i in 0 until subtitleOptionsRow.childCount) {
            val child = subtitleOptionsRow.getChildAt(i)
            // A view without a matching row model is skipped and keeps its old styling.
            val rowModel = subtitleRows.getOrNull(i) ?: continue
            bindSubtitleRow(child, rowModel, isFocused = false)
        }
    }

    /** 以无焦点状态刷新单排选项 */
    private fun refreshUnfocusedOptions() {
        // Stops at the first view that has no matching option.
        val options = optionsByType[currentType] ?: return
        for (i in optionViews.indices) {
            val v = optionViews[i]
            val o = options.getOrNull(i) ?: return
            updatePremiumBadge(v, o)
            bindOptionStyle(v, isSelected = o.isSelected, isFocused = false, isPremium = o.isPremium)
        }
    }

    /**
     * Only one row, in the active column, is drawn as focused; both columns are restyled on each
     * call.
     */
    private fun refreshLanguageViews() {
        // Audio 语言项
        val audioOptions = optionsByType[SettingType.LANGUAGE].orEmpty()
        for (i in 0 until audioOptionsRow.childCount) {
            val child = audioOptionsRow.getChildAt(i)
            val columnFocused = !subtitleColumnFocused && i == audioIndex
            val selected = audioOptions.getOrNull(i)?.isSelected == true
            bindOptionStyle(child, isSelected = selected, isFocused = columnFocused)
        }
        // Subtitle 项
        for (i in 0 until subtitleOptionsRow.childCount) {
            val child = subtitleOptionsRow.getChildAt(i)
            val columnFocused = subtitleColumnFocused && i == subtitleIndex
            // A subtitle view without a row model keeps its previous styling.
            subtitleRows.getOrNull(i)?.let { bindSubtitleRow(child, it, columnFocused) }
        }
        // 滚动跟随当前焦点
        if (subtitleColumnFocused) {
            scrollSubtitleToSelection()
        } else {
            scrollAudioToSelection()
        }
        // Real focus moves only at the LANGUAGE_OPTIONS level, so a refresh while the quick
        // buttons are active does not take focus from them.
        if (focusLevel == FocusLevel.LANGUAGE_OPTIONS) restoreFocus()
    }

    /** 刷新单排选项 */
    private fun refreshOptionViews() {
        val options = optionsByType[currentType] ?: return
        for (i in optionViews.indices) {
            val v = optionViews[i]
            // A shorter option list than views ends the loop early, and restoreFocus then runs on
            // whatever was styled.
            val o = options.getOrNull(i) ?: return
            updatePremiumBadge(v, o)
            bindOptionStyle(v, isSelected = o.isSelected, isFocused = i == optionIndex, isPremium = o.isPremium)
        }
        if (focusLevel == FocusLevel.OPTIONS) restoreFocus()
    }

    /**
     * Also sets savedType, so hide() and a return from the options both make show() reopen on the
     * type in use.
     */
    private fun saveCurrentIndex() {
        savedType = currentType
        if (currentType == SettingType.LANGUAGE) {
            saveFocusSnapshot()
        } else {
            // coerceAtLeast(0) ensures a negative index is never stored.
            lastIndexByType[currentType] = optionIndex.coerceAtLeast(0)
        }
    }

    /* ═══════════════ 统一焦点控制 ═══════════════ */

    /** 将音轨/字幕索引限制在有效范围内，并在列为空时切换焦点列。 */
    private fun clampSelection() {
        // For an empty column the max is 0, so its index becomes 0 and getChildAt later returns
        // null.
        val maxAudioIndex = (audioOptionsRow.childCount - 1).coerceAtLeast(0)
        val maxSubIndex = (subtitleOptionsRow.childCount - 1).coerceAtLeast(0)
        audioIndex = audioIndex.coerceIn(0, maxAudioIndex)
        subtitleIndex = subtitleIndex.coerceIn(0, maxSubIndex)
        // 焦点在 Subtitle 列但数据为空时，切换到 Audio 列
        if (subtitleColumnFocused && subtitleOptionsRow.childCount == 0) {
            subtitleColumnFocused = false
        }
        // When the audio column is hidden (one language or no manager), focus moves to the
        // subtitle column.
        if (!subtitleColumnFocused && audioOptionsRow.childCount == 0 && subtitleOptionsRow.childCount > 0) {
            subtitleColumnFocused = true
        }
        // Every clamp also refreshes the snapshot, so the snapshot always holds indices that were
        // in range at that moment.
        saveFocusSnapshot()
    }

    /* ═══════════════ 统一选项确认 ═══════════════ */

    /** 确认当前焦点选项 */
    private fun confirmSelection() {
        if (!subtitleColumnFocused) {
            // Audio 列确认：只更新 Audio 选中态，保持 Subtitle 焦点不变。
            val opts = optionsByType[SettingType.LANGUAGE] ?: return
            // An index outside the list, e.g. when the audio column is hidden and empty, makes
            // confirm do nothing.
            if (audioIndex < 0 || audioIndex >= opts.size) return
            val option = opts[audioIndex]

            saveFocusSnapshot()
            // Looks up the dub by option.value; if none matches, the manager's selection is left
            // alone.
            audioLanguageManager?.let { manager ->
                manager.findDubInfo(option.value)?.let { manager.selectDubInfo(it) }
            }
            // Exactly one option, the focused one, is marked selected.
            optionsByType[SettingType.LANGUAGE] = opts.mapIndexed { index, opt ->
                opt.copy(isSelected = index == audioIndex)
            }
            // rebuildSideRows reloads both columns from the managers and replaces the LANGUAGE
            // list before the views are restyled.
            rebuildSideRows()
            refreshLanguageViews()
            // The callback receives the option captured before the rebuild.
            callback?.onOptionSelected(SettingType.LANGUAGE, option)
            AppLogger.log(TAG, "确认 Audio 选择: ${option.label}")
        } else {
            // Subtitle 列确认：只更新字幕状态，保持 Audio 焦点不变。
            val manager = subtitleManager ?: return
            // State is read before toggling, so !state.isBilingual is the new bilingual value.
            val state = manager.state.value
            val rowModel = subtitleRows.getOrNull(subtitleIndex) ?: return

            if (rowModel.type == SubtitleRowType.BILINGUAL_SWITCH) {
                manager.setBilingualEnabled(!state.isBilingual)
                AppLogger.log(TAG, "确认 Subtitle 操作: 切换双语=${!state.isBilingual}")
            } else {
                // A caption row with no caption attached ends confirm without changes.
                val caption = rowModel.caption ?: return
                manager.selectCaption(caption)
                AppLogger.log(TAG, "确认 Subtitle 选择: ${caption.language}")
            }
            saveFocusSnapshot()
            rebuildSideRows()
            refreshLanguageViews()
        }
    }

    private fun confirmOption() {
        val options = optionsByType[currentType] ?: return
        if (optionIndex < 0 || optionIndex >= options.size) return

        val option = options[optionIndex]
        // Only QUALITY options marked premium are gated; for non-VIP users the selection,
        // remembered index and views stay unchanged.
        if (currentType == SettingType.QUALITY && option.isPremium && !TvServiceLocator.isVip()) {
            callback?.onPremiumOptionBlocked(option)
            AppLogger.log(TAG, "非会员拦截会员清晰度: option=${option.label}")
            return
        }
        lastIndexByType[currentType] = optionIndex

        // Exactly the focused option is marked selected and all others are cleared.
        val updated = options.mapIndexed { index, opt ->
            opt.copy(isSelected = index == optionIndex)
        }
        optionsByType[currentType] = updated
        // rebuildOptionRow draws every option without focus, then refreshOptionViews adds the
        // focus style and moves real focus back to the confirmed option.
        rebuildOptionRow()
        refreshOptionViews()

        callback?.onOptionSelected(currentType, option)
        AppLogger.log(TAG, "确认选择: type=$currentType, option=${option.label}")
    }

    /* ═══════════════ 记忆指定 ═══════════════ */

    /**
     * 确定选项的初始焦点索引。
     *
     * 优先使用"记忆指定"（上次在该类型下停留的索引）；
     * 无有效记忆时使用选项携带的 [SettingOption.isSelected] 状态；两者皆无时默认首项。
     */
    private fun findInitialOptionIndex(type: SettingType): Int {
        // Example: lastIndexByType[SPEED] = 5 after the list shrank to three options is out of
        // range, so the first isSelected option is used, or 0 if none.
        val options = optionsByType[type].orEmpty()
        if (options.isEmpty()) return 0

        // 优先使用"记忆指定"——上次在该类型下停留的索引
        val memorizedIndex = lastIndexByType[type]
        if (memorizedIndex != null && memorizedIndex in options.indices) {
            return memorizedIndex
        }

        // 回退到选项自身携带的选中状态
        val selectedIndex = options.indexOfFirst { it.isSelected }
        return if (selectedIndex >= 0) selectedIndex else 0
    }

    private fun findLanguageSelectedIndex(): Int {
        val options = optionsByType[SettingType.LANGUAGE].orEmpty()
        val selectedIndex = options.indexOfFirst { it.isSelected }
        return if (selectedIndex >= 0) selectedIndex else 0
    }

    // Subtitle 行 0=开关行，已选 captionId 加 1 对齐 subtitleRows。
    private fun findSubtitleSelectedIndex(): Int {
        val state = subtitleManager?.state?.value ?: return 0
        if (!state.isSubtitleEnabled) return 0
        // A disabled subtitle or no primary caption returns 0, the switch row. Example: captions
        // [A, B, C] with primary B gives 1 + 1 = 2.
        val primaryId = state.primaryCaption?.captionId ?: return 0
        val captionIndex = state.captions.indexOfFirst { it.captionId == primaryId }
        return if (captionIndex >= 0) captionIndex + 1 else 0
    }

    /**
     * After the first call hasSavedState stays true for the life of the view, so enterOptionLevel
     * uses the snapshot from then on.
     */
    private fun saveFocusSnapshot() {
        savedSubtitleColumnFocused = subtitleColumnFocused
        savedAudioIndex = audioIndex
        savedSubtitleIndex = subtitleIndex
        hasSavedState = true
    }

    /** 根据类型控制容器可见性，Language 使用双列容器，其它类型使用原 optionsRow。 */
    private fun updateColumnVisibility() {
        // LANGUAGE and the single-row types never show at once; the matching container is rebuilt
        // each time.
        if (currentType == SettingType.LANGUAGE) {
            optionsRow.visibility = View.GONE
            languageContainer.visibility = View.VISIBLE
            rebuildSideRows()
        } else {
            optionsRow.visibility = View.VISIBLE
            languageContainer.visibility = View.GONE
            rebuildOptionRow()
        }
        // Alignment is queued after the rebuild so it uses the new content height.
        scheduleAlignment()
    }

    /* ═══════════════ 布局与滚动 ═══════════════ */

    /** 根据音轨/字幕数据重建双列行。 */
    private fun rebuildSideRows() {
        // 重建前先清除 ScrollView 焦点
        audioOptionsScroll.clearFocus()
        // Focus is cleared from both scroll views first because their rows are about to be
        // removed.
        subtitleOptionsScroll.clearFocus()
        // Audio 列
        audioOptionsRow.removeAllViews()
        val audioMgr = audioLanguageManager
        val audioOptions = audioMgr?.options().orEmpty()
        // The audio column needs a manager that reports multiple languages and more than one
        // option; otherwise the LANGUAGE list is emptied, so audio confirms are ignored and
        // clampSelection moves focus to the subtitle column.
        val shouldShowAudio = audioMgr != null &&
                audioMgr.hasMultipleLanguages() &&
                audioOptions.size > 1
        val visibleAudioOptions = if (shouldShowAudio) audioOptions else emptyList()
        optionsByType[SettingType.LANGUAGE] = visibleAudioOptions
        audioColumn.visibility = if (shouldShowAudio) View.VISIBLE else View.GONE
        updateColumnLayout(hasAudioColumn = shouldShowAudio)
        val inflater = LayoutInflater.from(context)
        visibleAudioOptions.forEachIndexed { i, opt ->
            val item = inflater.inflate(R.layout.tv_player_setting_option_horizontal, audioOptionsRow, false)
            // Inflating with audioOptionsRow as root but not attached produces LinearLayout layout
            // params, which this cast relies on.
            val lp = item.layoutParams as LinearLayout.LayoutParams
            lp.width = dpToPx(140)
            lp.marginEnd = 0 // 列模式用 topMargin 替代横向 margin
            lp.topMargin = if (i == 0) 0 else dpToPx(8) // 仅行间 8dp 间距
            item.layoutParams = lp
            item.findViewById<TextView>(R.id.tvOptionLabel).text = opt.label
            updatePremiumBadge(item, opt)
            bindOptionStyle(item, opt.isSelected, false)
            audioOptionsRow.addView(item)
        }

        // Subtitle 列
        subtitleOptionsRow.removeAllViews()
        val manager = subtitleManager
        val state = manager?.state?.value
        val captions = state?.captions.orEmpty()

        val rows = mutableListOf<SubtitleRowModel>()
        // The switch row is always added first, so the subtitle column always has at least one row
        // after a rebuild.
        rows.add(SubtitleRowModel(SubtitleRowType.BILINGUAL_SWITCH))
        captions.forEach { captionItem -> rows.add(SubtitleRowModel(SubtitleRowType.CAPTION, captionItem)) }
        subtitleRows = rows

        subtitleRows.forEachIndexed { i, rowModel ->
            val layoutId = when (rowModel.type) {
                SubtitleRowType.BILINGUAL_SWITCH -> R.layout.tv_player_setting_bilingual_item
                SubtitleRowType.CAPTION -> R.layout.tv_player_setting_subtitle_item
            }
            val item = inflater.inflate(layoutId, subtitleOptionsRow, false)
            val lp = item.layoutParams as LinearLayout.LayoutParams
            lp.width = dpToPx(160)
            lp.marginEnd = 0
            lp.topMargin = if (i == 0) 0 else dpToPx(8)
            item.layoutParams = lp
            bindSubtitleRow(item, rowModel, false)
            subtitleOptionsRow.addView(item)
        }
        // Heights are capped and scroll positions set after the next layout pass, once the new
        // rows are measured.
        scheduleLayout()
    }

    private fun updateColumnLayout(hasAudioColumn: Boolean) {
        // With an audio column the subtitle column starts after it with a 24dp gap; without one it
        // is anchored to the parent start, since 0 is ConstraintLayout's PARENT_ID.
        val lp = subtitleColumn.layoutParams as? ConstraintLayout.LayoutParams ?: return
        if (hasAudioColumn) {
            lp.startToStart = ConstraintLayout.LayoutParams.UNSET
            lp.startToEnd = R.id.audioColumn
            lp.marginStart = dpToPx(24)
        } else {
            lp.startToEnd = ConstraintLayout.LayoutParams.UNSET
            lp.startToStart = 0
            lp.marginStart = 0
        }
        subtitleColumn.layoutParams = lp
    }

    /** 测量完成后限制滚动区域高度，再把当前焦点滚入可视区域，并重新对齐面板。 */
    private fun scheduleLayout() {
        languageContainer.post {
            // Each column may take half the screen height at most, e.g. 540 px on a 1080 px tall
            // display.
            val availableHeight = (resources.displayMetrics.heightPixels / 2)
            capScrollHeight(audioOptionsScroll, audioOptionsRow, availableHeight)
            capScrollHeight(subtitleOptionsScroll, subtitleOptionsRow, availableHeight)
            if (subtitleColumnFocused) {
                scrollSubtitleToSelection()
            } else {
                scrollAudioToSelection()
            }
            scheduleAlignment()
        }
    }

    /**
     * Rows that fit use WRAP_CONTENT; taller rows get the cap and scroll, e.g. a 700 px row under
     * a 540 px cap becomes 540 px high.
     */
    private fun capScrollHeight(scrollView: ScrollView, contentRow: LinearLayout, maxHeight: Int) {
        val layoutParams = scrollView.layoutParams
        layoutParams.height = if (contentRow.measuredHeight <= maxHeight) {
            LinearLayout.LayoutParams.WRAP_CONTENT
        } else {
            maxHeight
        }
        scrollView.layoutParams = layoutParams
    }

    /** 按列表项 top/bottom 与 viewport 比对，超出才滚动。 */
    private fun scrollAudioToSelection() {
        // Before layout the height is 0 and nothing scrolls. Example: scrollY 0, height 540 and an
        // item spanning 560..620 scrolls to 620 - 540 = 80.
        val view = audioOptionsRow.getChildAt(audioIndex) ?: return
        val scrollH = audioOptionsScroll.height
        if (scrollH <= 0) return
        val itemTop = view.top
        val itemBottom = view.bottom
        val scrollY = audioOptionsScroll.scrollY
        val viewportBottom = scrollY + scrollH
        when {
            itemTop < scrollY -> audioOptionsScroll.scrollTo(0, itemTop)
            itemBottom > viewportBottom -> audioOptionsScroll.scrollTo(0, itemBottom - scrollH)
        }
    }

    /** 按列表项 top/bottom 与 viewport 比对，超出才滚动。 */
    private fun scrollSubtitleToSelection() {
        // Works the same way as the audio column: it scrolls only when the row at subtitleIndex
        // lies partly outside the viewport.
        val view = subtitleOptionsRow.getChildAt(subtitleIndex) ?: return
        val scrollH = subtitleOptionsScroll.height
        if (scrollH <= 0) return
        val itemTop = view.top
        val itemBottom = view.bottom
        val scrollY = subtitleOptionsScroll.scrollY
        val viewportBottom = scrollY + scrollH
        when {
            itemTop < scrollY -> subtitleOptionsScroll.scrollTo(0, itemTop)
            itemBottom > viewportBottom -> subtitleOptionsScroll.scrollTo(0, itemBottom - scrollH)
        }
    }

    /** 面板可见时，post 到下一帧将面板对齐到快捷按钮上方。 */
    private fun scheduleAlignment() {
        // A hidden panel is not aligned; the work is posted so it runs after the current layout
        // changes take effect.
        if (!isVisible) return
        post {
            alignAboveQuickButtons()
        }
    }

    /* ═══════════════ 样式绑定 ═══════════════ */

    /**
     * 绑定选项样式
     *
     * 样式层级：
     * 1. isPremium — 会员颜色（聚焦/未聚焦），选中时显示 ✔
     * 2. isFocused — 焦点颜色，选中时显示 ✔
     * 3. isSelected — 选中颜色 + ✔ 显示
     * 4. 默认 — 白色半透明 + ✔ 隐藏
     *
     * 失去焦点后，通过 isSelected 保持选中样式。
     */
    private fun bindOptionStyle(
        itemView: View,
        isSelected: Boolean,
        isFocused: Boolean,
        isPremium: Boolean = false
    ) {
        // The check icon is used without a null check while the premium icon uses a safe call, so
        // only the check view must exist in every layout passed in.
        val label = itemView.findViewById<TextView>(R.id.tvOptionLabel)
        val check = itemView.findViewById<ImageView>(R.id.ivCheck)
        val premium = itemView.findViewById<ImageView>(R.id.ivPremium)

        val textWhite = ContextCompat.getColor(context, com.transsion.baseui.R.color.base_color_white)
        val textDark = ContextCompat.getColor(context, com.transsion.baseui.R.color.base_tv_dark_text)
        val textSelected = ContextCompat.getColor(context, R.color.player_selected_text)
        val textPremium = ContextCompat.getColor(context, R.color.player_premium_text)
        val textPremiumFocus = ContextCompat.getColor(context, R.color.player_premium_text_focus)

        // The first matching branch wins, so premium styling overrides focus and selected styling,
        // and isSelected only controls the check icon there.
        when {
            isPremium && isFocused -> {
                itemView.setBackgroundResource(R.drawable.bg_setting_option_premium_focus)
                label.setTextColor(textPremiumFocus)
                premium?.imageTintList = ColorStateList.valueOf(textPremiumFocus)
                check.visibility = if (isSelected) View.VISIBLE else View.GONE
                check.imageTintList = ColorStateList.valueOf(textPremiumFocus)
                itemView.alpha = 1f
            }

            isPremium -> {
                itemView.setBackgroundResource(R.drawable.bg_setting_option_premium)
                label.setTextColor(textPremium)
                premium?.imageTintList = ColorStateList.valueOf(textPremium)
                check.visibility = if (isSelected) View.VISIBLE else View.GONE
                check.imageTintList = ColorStateList.valueOf(textPremium)
                itemView.alpha = 1f
            }

            isFocused -> {
                itemView.setBackgroundResource(R.drawable.bg_setting_option_focus)
                label.setTextColor(textDark)
                check.visibility = if (isSelected) View.VISIBLE else View.GONE
                check.imageTintList = ColorStateList.valueOf(textDark)
                itemView.alpha = 1f
            }

            isSelected -> {
                itemView.setBackgroundResource(R.drawable.bg_setting_option_selected)
                label.setTextColor(textSelected)
                check.visibility = View.VISIBLE
                check.imageTintList = ColorStateList.valueOf(textSelected)
                itemView.alpha = 1f
            }

            else -> {
                itemView.setBackgroundResource(R.drawable.bg_setting_option_normal)
                label.setTextColor(textWhite)
                check.visibility = View.GONE
                // Unselected, unfocused options are dimmed to 85% opacity; every other branch
                // restores full opacity.
                itemView.alpha = 0.85f
            }
        }
        // The label is bold exactly when the check icon ended up visible, which ties the weight to
        // the selected state in every branch.
        label.typeface = if (check.visibility == View.VISIBLE) getBoldTypeface(context) else getDefaultTypeface(context)
    }

    /**
     * 绑定字幕列行样式
     *
     * 开关行显示双语开关状态；字幕行在双语模式下用复选框和顺序标签区分主/副字幕。
     */
    private fun bindSubtitleRow(itemView: View, rowModel: SubtitleRowModel, isFocused: Boolean) {
        val label = itemView.findViewById<TextView>(R.id.tvOptionLabel)

        val textWhite = ContextCompat.getColor(context, com.transsion.baseui.R.color.base_color_white)
        val textDark = ContextCompat.getColor(context, com.transsion.baseui.R.color.base_tv_dark_text)
        val textSelected = ContextCompat.getColor(context, R.color.player_selected_text)
        val textSecondary = ContextCompat.getColor(context, com.transsion.baseui.R.color.base_white_70_p)

        when (rowModel.type) {
            SubtitleRowType.BILINGUAL_SWITCH -> {
                // The switch icon reflects the runtime's current bilingual flag, not anything
                // stored in the row model.
                val isOn = subtitleManager?.state?.value?.isBilingual == true
                val switchIcon = itemView.findViewById<ImageView>(R.id.ivSwitch)
                itemView.setBackgroundResource(
                    if (isFocused) R.drawable.bg_setting_option_focus else R.drawable.bg_setting_option_normal
                )
                label.setTextColor(if (isFocused) textDark else textWhite)
                switchIcon.setImageResource(
                    if (isOn) R.drawable.tv_ic_player_switch_on else R.drawable.tv_ic_player_switch_off
                )
                itemView.alpha = 1f
                // The content description combines the switch label with its on or off text for
                // accessibility services.
                itemView.contentDescription = context.getString(R.string.tv_player_subtitle_bilingual_switch) +
                        " " +
                        (if (isOn) {
                            context.getString(R.string.tv_player_subtitle_on)
                        } else {
                            context.getString(R.string.tv_player_subtitle_off)
                        })
            }

            SubtitleRowType.CAPTION -> {
                val state = subtitleManager?.state?.value
                val caption = rowModel.caption
                // A missing or empty language falls back to the unknown-language string for both
                // the label and the description.
                var language = caption?.language ?: ""
                if (language.isEmpty()) {
                    language = context.getString(R.string.tv_player_subtitle_unknown_language)
                }
                val captionId = caption?.captionId
                val isPrimary = captionId != null && captionId == state?.primaryCaption?.captionId
                val isSecondary = captionId != null && captionId == state?.secondaryCaption?.captionId
                val isBilingual = state != null && state.isBilingual
                // 双语模式下主/副字幕都算选中，否则只看主字幕
                val isChecked = if (isBilingual) isPrimary || isSecondary else isPrimary

                itemView.setBackgroundResource(
                    when {
                        isFocused -> R.drawable.bg_setting_option_focus
                        isChecked -> R.drawable.bg_setting_option_selected
                        else -> R.drawable.bg_setting_option_normal
                    }
                )
                label.text = language
                label.setTextColor(
                    when {
                        isFocused -> textDark
                        isChecked -> textSelected
                        else -> textWhite
                    }
                )
                val orderLabel = itemView.findViewById<TextView>(R.id.tvOrderLabel)
                val statusIcon = itemView.findViewById<ImageView>(R.id.ivStatus)
                // In bilingual mode, checked rows show a checked box plus a first or second label,
                // and unchecked rows show an empty box unless focused, when the box is hidden.
                if (isBilingual) {
                    if (isChecked) {
                        statusIcon.visibility = View.VISIBLE
                        statusIcon.setImageResource(R.drawable.tv_ic_player_checkbox_checked)
                        orderLabel.visibility = View.VISIBLE
                        orderLabel.text = if (isPrimary) {
                            context.getString(R.string.tv_player_subtitle_order_first)
                        } else {
                            context.getString(R.string.tv_player_subtitle_order_second)
                        }
                        orderLabel.setTextColor(textSecondary)
                    } else {
                        orderLabel.visibility = View.GONE
                        if (isFocused) {
                            statusIcon.visibility = View.GONE
                        } else {
                            statusIcon.visibility = View.VISIBLE
                            statusIcon.setImageResource(R.drawable.tv_ic_player_checkbox_unchecked)
                        }
                    }
                } else {
                    // In single mode only the primary caption shows the check icon and no order
                    // label is shown.
                    orderLabel.visibility = View.GONE
                    if (isChecked) {
                        statusIcon.visibility = View.VISIBLE
                        statusIcon.setImageResource(R.drawable.tv_ic_player_check)
                    } else {
                        statusIcon.visibility = View.GONE
                    }
                }
                itemView.alpha = 1f
                // The order text is appended to the description only, since the visible order
                // label is a separate view.
                if (isBilingual && isPrimary) {
                    language = language + " " + context.getString(R.string.tv_player_subtitle_order_first)
                } else if (isBilingual && isSecondary) {
                    language = language + " " + context.getString(R.string.tv_player_subtitle_order_second)
                }
                itemView.contentDescription = language
            }
        }
    }

    /** 仅会员专属清晰度显示锁定角标，普通选项不预留额外占位。 */
    private fun updatePremiumBadge(itemView: View, option: SettingOption) {
        // The badge depends on currentType, so it is hidden for every LANGUAGE row even when an
        // option is marked premium.
        val premium = itemView.findViewById<ImageView>(R.id.ivPremium)
        premium.visibility = if (currentType == SettingType.QUALITY && option.isPremium) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /* ═══════════════ 内部状态方法 ═══════════════ */

    /** 根据选项数量动态创建单排选项视图 */
    private fun rebuildOptionRow() {
        // optionViews is cleared first, so a type with no list ends up with an empty row and no
        // views to focus.
        optionsRow.removeAllViews()
        optionViews = emptyList()
        val options = optionsByType[currentType] ?: return
        val inflater = LayoutInflater.from(context)
        val views = mutableListOf<View>()
        options.forEachIndexed { i, opt ->
            val item = inflater.inflate(R.layout.tv_player_setting_option_horizontal, optionsRow, false)
            // A safe cast means margins are skipped rather than the call failing if the params are
            // not linear ones.
            val lp = item.layoutParams as? LinearLayout.LayoutParams
            // 末项不留右侧间距
            lp?.marginEnd = if (i == options.lastIndex) 0 else dpToPx(8)
            item.findViewById<TextView>(R.id.tvOptionLabel).text = opt.label
            updatePremiumBadge(item, opt)
            bindOptionStyle(item, opt.isSelected, false, opt.isPremium)
            optionsRow.addView(item)
            views.add(item)
        }
        optionViews = views
    }

    /** 设置面板状态机支持的设置入口；新入口需同时补齐默认选项、列表映射与焦点处理。 */
    enum class SettingType {
        /**
         * Declaration order is the left/right navigation order when availableSettingTypes is
         * empty.
         */
        QUALITY,
        SPEED,
        ASPECT_RATIO,
        LANGUAGE
    }

    /**
     * Changed by show, hide, switchSettingType, enterOptionLevel and returnToQuickButtons;
     * handleKey dispatches on it.
     */
    private enum class FocusLevel {
        /** 快捷按钮层级，左右切换设置类型 */
        QUICK_BUTTONS,

        /** QUALITY/SPEED/ASPECT_RATIO 单排选项层级 */
        OPTIONS,

        /** LANGUAGE 两列扁平选项层级 */
        LANGUAGE_OPTIONS
    }

    /** 两列扁平选项的行类型：开关行（置顶）和字幕选项行 */
    private enum class SubtitleRowType { BILINGUAL_SWITCH, CAPTION }

    /** 字幕列表行模型，用于区分开关行和普通字幕选项 */
    private data class SubtitleRowModel(
        val type: SubtitleRowType,
        val caption: BffExtCaption? = null
    )

    /**
     * 面板回调接口
     */
    interface PanelCallback {
        /**
         * Called only for a premium QUALITY option confirmed by a non-VIP user, and the panel
         * makes no changes in that case.
         */
        fun onPremiumOptionBlocked(option: SettingOption)
        /**
         * Called after the selection has been applied to the panel's own lists and views.
         */
        fun onOptionSelected(type: SettingType, option: SettingOption)
    }

    /**
     * The result is truncated, e.g. 8dp at density 1.33 gives 10.64, which becomes 10 px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }

    companion object {
        private const val TAG = "TvPlayerSettingsPanel"
    }
}
