/*
 * Shows a slide-in region picker for a TV remote: an on-screen keyboard grid with clear and delete
 * actions beside a two-column list of countries that is filtered by the typed text. bindViews
 * registers the back callback, places the panel on the correct side, sets up the keyboard and the
 * list, fills the list from RegionCountryDataSource with localized and sorted names, and then
 * plays the slide-in. Each key press changes searchQuery, and refreshRegionList rebuilds
 * filteredRegions from allRegions in place, because the adapter uses that same list object as its
 * data. Focus moves between the keyboard and the list through posted requests that are retried,
 * with directions mirrored in RTL. Picking a region saves it through SubroomConfig, posts a
 * fragment result and slides the panel out before popping the back stack.
 */
package com.transsion.subroom.fragment

import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.doOnPreDraw
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.subroom.R
import com.transsion.subroom.activity.SettingsActivity
import com.transsion.subroom.config.SubroomConfig
import com.transsion.tvui.adapter.SearchKeyboardAdapter
import com.transsion.tvui.adapter.SearchKeyboardKey
import app.pagelog.LogViewConfig
import keyboard.KeyboardLayouts
import databinding.RegionSwitchBinding
import java.text.Collator
import java.util.Locale
import kotlin.LazyThreadSafetyMode

/**
 * BaseFragment supplies the nullable binding used throughout; every helper returns early when it
 * is null, so posted work that runs after the view is destroyed does nothing.
 */
class RegionSwitchFragment : BaseFragment<RegionSwitchBinding>() {

    companion object {
        /**
         * When the device language is in this set, country names use the device locale; otherwise
         * they use English. getLanguageCode has already turned "in" into "id" before this set is
         * checked.
         */
        internal val SUPPORTED_LANGUAGES = setOf("en", "id", "fr", "pt", "ar", "bn", "ru", "pa", "ur", "fil", "ms")
        private const val ARG_SELECTED_REGION_ISO = "arg_selected_region_iso"
        /**
         * selectedRegionIso may be null; setupRegionList reads a missing value as an empty string.
         * pageFrom is read back by getPageFrom.
         */
        fun newInstance(selectedRegionIso: String?, pageFrom: String): RegionSwitchFragment {
            return RegionSwitchFragment().apply {
                arguments = bundleOf(
                    ARG_SELECTED_REGION_ISO to selectedRegionIso,
                    "arg_page_from" to pageFrom
                )
            }
        }
    }

    /**
     * These flags stop the exit and enter animations from starting twice. onDestroyView resets
     * them so that a recreated view can animate again.
     */
    private var isExiting = false
    private var isEntering = false
    /**
     * initialIndex is the position of the selected item in filteredRegions, or 0 if no item there
     * is selected. focusedIndex follows the list item that last had focus.
     */
    private var initialIndex = 0
    private var focusedIndex = 0
    /**
     * filteredRegions is the same list instance passed to RegionAdapter as its data. It is only
     * ever cleared and refilled, never reassigned, so notifyDataSetChanged shows the new contents.
     */
    private val allRegions = mutableListOf<RegionItem>()
    private val filteredRegions = mutableListOf<RegionItem>()
    /**
     * Both adapters are created on first access, which happens in setupKeyboard and
     * setupRegionPanel during bindViews.
     */
    private val regionAdapter: RegionAdapter by lazy { createRegionAdapter() }
    private val keyboardAdapter: SearchKeyboardAdapter by lazy(LazyThreadSafetyMode.NONE) { createKeyboardAdapter() }
    private var selectedRegionName: String = ""
    /**
     * Stored in upper case with Locale.ROOT. It is compared with country ISO codes exactly, so the
     * source codes must use the same case to match.
     */
    private var selectedRegionIso: String = ""
    /**
     * appendSearchQuery limits this to 40 characters.
     */
    private var searchQuery: String = ""

    override fun createBinding(inflater: LayoutInflater): RegionSwitchBinding =
        RegionSwitchBinding.inflate(inflater)

    override fun getInitialFocusView(): View? = binding?.regionList

    override fun onFirstVisible() {
    }

    override fun createReportPage(): LogViewConfig = SubroomConfig.createLogViewConfig(getPageFrom())

    override fun onDestroyView() {
        isExiting = false
        isEntering = false
        backPressedCallback.remove()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Each resume puts focus back on the selected region.
        scheduleScrollToSelected()
    }

    override fun bindViews(view: View, savedInstanceState: Bundle?) {
        // The panel bias is set before the enter animation measures the panel. Both adapters are
        // attached before setupRegionList fills the data. The back callback is tied to
        // viewLifecycleOwner.
        val bind = binding ?: return
        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )
        updateRegionPanelLayout(bind)
        bindClickListeners(bind)
        setupRegionPanel(bind)
        setupKeyboard(bind)
        bindLabels(bind)
        bind.regionList.requestFocus()
        setupRegionList()
        playEnterAnimation()
    }

    /**
     * This callback is always enabled, so a system back press runs the slide-out animation instead
     * of popping the fragment right away.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    /**
     * This always reports the press as handled. A second press during the exit is ignored by the
     * isExiting check in hideRegionPanel.
     */
    fun onBackPressed(): Boolean {
        hideRegionPanel()
        return true
    }

    private fun bindClickListeners(bind: RegionSwitchBinding) {
        bind.backArea.setOnClickListener { onBackPressed() }
        // Making the panel clickable consumes taps on it, so they are not passed on to the views
        // behind it.
        bind.regionPanel.setOnClickListener { /* consume */ }
    }

    private fun bindKeyListeners(bind: RegionSwitchBinding) {
        // Swallowing DPAD_DOWN keeps focus from leaving the clear action downward. Every other key
        // keeps its default handling.
        bind.actionClear.setOnKeyListener { _, keyCode, event ->
            event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN
        }
        // The key that points toward the list (right in LTR, left in RTL) sends focus to the
        // selected list entry. DPAD_DOWN is swallowed, and every other key falls through to normal
        // navigation.
        bind.actionDelete.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            val isEdgeKey = if (isRtlLayout()) {
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            } else {
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            }
            when {
                isEdgeKey -> {
                    moveFocusToRegionListEntry()
                    true
                }
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> true
                else -> false
            }
        }
    }

    /**
     * Sets up the region list: a two-column grid, item spacing, the adapter and item clicks.
     */
    private fun setupKeyboard(bind: RegionSwitchBinding) {
        val regionList = bind.regionList
        regionList.apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = regionAdapter
            // The check adds the spacing decoration only once per RecyclerView.
            if (itemDecorationCount == 0) addItemDecoration(SpacingItemDecoration(dpToPx(12), dpToPx(12), 2))
            // When the RecyclerView itself gets focus rather than one of its items, focus is
            // passed on to an item.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    focusRegionList()
                }
            }
            // An up or down press that reaches the RecyclerView while no item inside it has focus
            // is redirected to an item. While an item has focus, returning false keeps normal grid
            // navigation.
            setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                    return@setOnKeyListener false
                }
                if (hasFocusInRegionList()) return@setOnKeyListener false
                focusRegionList()
                true
            }
        }
        // position indexes filteredRegions, which is the adapter's data.
        regionAdapter.setOnItemClickListener { _, _, position ->
            onRegionSelected(position)
        }
    }

    private fun setupRegionPanel(bind: RegionSwitchBinding) {
        // The key layout depends on the UI language. The adapter is told the RTL state, that
        // DPAD_DOWN should go to the clear action, and that the side edge should go to the region
        // list.
        val layout = KeyboardLayouts.getLayout(getLanguageCode())
        keyboardAdapter.setRightEdgeEnabled(isRtlLayout())
        keyboardAdapter.setDownFocusId(bind.actionClear.id)
        keyboardAdapter.setSideFocusId(bind.regionList.id)
        keyboardAdapter.setCharacters(layout)

        // The grid has six columns and the last key takes a full row. For example, with 27 keys,
        // positions 0 to 25 take one cell each and position 26 spans all six.
        val layoutManager = GridLayoutManager(requireContext(), 6)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val isLastItem = position == keyboardAdapter.itemCount - 1
                return if (isLastItem) 6 else 1
            }
        }
        bind.keyboardGrid.layoutManager = layoutManager
        bind.keyboardGrid.adapter = keyboardAdapter
        bind.keyboardGrid.itemAnimator = null
        // When the grid itself gets focus, focus is handed to the entry key: index 5 in RTL, which
        // is the rightmost key of the first row, and index 0 otherwise.
        bind.keyboardGrid.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) return@setOnFocusChangeListener
            focusRegionEntry(getEntryFocusIndex())
        }
        bindActionFocus(bind.actionClear, bind.actionClearText)
        bindActionFocus(bind.actionDelete, bind.actionDeleteText)
        bind.actionClear.setOnClickListener { clearSearchQuery() }
        bind.actionDelete.setOnClickListener { deleteLastSearchChar() }
        configureFocusNavigation(bind)
        bindKeyListeners(bind)
    }

    /**
     * The lookup is posted so that it runs after layout. If the holder is not laid out, the grid
     * scrolls to it and tries once more on the next post; if that also fails, focus stays where it
     * is.
     */
    private fun focusRegionEntry(focusIndex: Int) {
        val bind = binding ?: return
        bind.keyboardGrid.post {
            val focusHolder = bind.keyboardGrid.findViewHolderForAdapterPosition(focusIndex)
            val view = focusHolder?.itemView
            if (view != null) {
                view.requestFocus()
                return@post
            }
            bind.keyboardGrid.scrollToPosition(focusIndex)
            bind.keyboardGrid.post {
                bind.keyboardGrid.findViewHolderForAdapterPosition(focusIndex)?.itemView?.requestFocus()
            }
        }
    }

    /**
     * Marks the action as selected while it has focus and switches its label between a dark colour
     * when focused and a translucent white when not.
     */
    private fun bindActionFocus(actionView: View, labelView: TextView) {
        actionView.setOnFocusChangeListener { v, focused ->
            v.isSelected = focused
            labelView.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (focused) com.transsion.baseui.R.color.gray_dark_00 else com.transsion.baseui.R.color.white_80
                )
            )
        }
    }

    private fun setupRegionList() {
        val bind = binding ?: return
        val locale = getDisplayLocale()
        val items = mutableListOf<RegionItem>()
        // A missing argument becomes an empty string. For example, " us " is stored as "US".
        val rawSelectedRegion = arguments?.getString(ARG_SELECTED_REGION_ISO).orEmpty().trim()
        selectedRegionIso = rawSelectedRegion.uppercase(Locale.ROOT)

        allRegions.clear()

        val countries = RegionCountryDataSource.getCountries(requireContext())
        // With no countries, one default item with an empty ISO code is shown, already marked as
        // selected.
        if (countries.isEmpty()) {
            allRegions.add(
                RegionItem(
                    getString(R.string.tv_settings_region_value_default),
                    "",
                    true
                )
            )
        } else {
            // An item is marked as selected only when its ISO code equals selectedRegionIso.
            countries.forEach { country ->
                val displayName = getDisplayCountryName(country.rawName, country.isoCode, locale)
                items.add(RegionItem(displayName, country.isoCode, country.isoCode == selectedRegionIso))
            }

            items.sortWith(createRegionComparator(locale))
            allRegions.addAll(items)
        }

        // If no item matches, the first region in sorted order becomes the selection. This changes
        // local state only and does not write to SubroomConfig.
        if (allRegions.any { it.selected }) {
            selectedRegionName = allRegions.firstOrNull { it.selected }?.countryName.orEmpty()
        } else if (allRegions.isNotEmpty()) {
            selectedRegionIso = allRegions.first().isoCode
            selectedRegionName = allRegions.first().countryName
            updateSelection(selectedRegionIso)
        } else {
            selectedRegionName = ""
        }

        // The scroll is scheduled inside refreshRegionList and once more after a post, so it runs
        // again after the list has had a layout pass.
        refreshRegionList(requestFocus = true)
        bind.regionList.post { scheduleScrollToSelected() }
    }

    private fun getDisplayLocale(): Locale =
        if (getLanguageCode() in SUPPORTED_LANGUAGES) {
        getLocale()
    } else {
        Locale.ENGLISH
    }

    /**
     * Uses the JDK name for the code in the display locale, for example "FR" in French gives
     * "France". An unknown code comes back as the code itself; that case, like a blank result,
     * falls back to the raw name from the data source.
     */
    private fun getDisplayCountryName(rawCountryName: String, isoCode: String, displayLocale: Locale): String {
        if (isoCode.isBlank()) return rawCountryName
        val localizedCountryName = Locale("", isoCode).getDisplayCountry(displayLocale)
            .trim()
            .takeIf { it.isNotBlank() }
            ?: return rawCountryName
        return if (localizedCountryName.equals(isoCode, ignoreCase = true)) {
            rawCountryName
        } else {
            localizedCountryName
        }
    }

    /**
     * regionName is compared with isoCode. Items are replaced with copies because RegionItem is
     * immutable. filteredRegions keeps its earlier copies until refreshRegionList rebuilds it.
     */
    private fun updateSelection(regionName: String) {
        for (index in allRegions.indices) {
            val region = allRegions[index]
            allRegions[index] = region.copy(selected = region.isoCode == regionName)
        }
    }

    /**
     * Does nothing when the list is empty or an item already has focus, which also stops the
     * RecyclerView focus listener from re-entering this method.
     */
    private fun focusRegionList() {
        val bind = binding ?: return
        val regionList = bind.regionList
        if (filteredRegions.isEmpty()) {
            return
        }
        if (hasFocusInRegionList()) {
            return
        }
        // Clamps a stale index; for example, focusedIndex 10 with 4 filtered items targets index
        // 3.
        val targetIndex = focusedIndex.coerceIn(0, filteredRegions.lastIndex)
        regionList.scrollToPosition(targetIndex)
        focusWithRetry(targetIndex, 4)
    }

    /**
     * Returns true only when the focused view lies inside a list item, not when the RecyclerView
     * itself has focus.
     */
    fun hasFocusInRegionList(): Boolean {
        val bind = binding ?: return false
        val regionList = bind.regionList
        val focusedView = regionList.findFocus() ?: return false
        return regionList.findContainingItemView(focusedView) != null
    }

    private fun onRegionSelected(position: Int) {
        val region = filteredRegions.getOrNull(position) ?: return
        // The default item has an empty ISO code, so the name is stored; the ISO code is used only
        // when the name is blank.
        SubroomConfig.setRegion(region.countryName.ifBlank { region.isoCode })
        selectedRegionName = region.countryName
        selectedRegionIso = region.isoCode
        updateSelection(selectedRegionIso)
        parentFragmentManager.setFragmentResult(
            "result_key_region_selected",
            bundleOf(
                "result_bundle_region_name" to region.countryName,
                "result_bundle_region_iso" to region.isoCode
            )
        )
        hideRegionPanel()
    }

    /**
     * Truncates toward zero; for example, 12 dp at density 2.0 gives 24 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * The match is a case-insensitive substring check, so "an" keeps both "France" and "Japan". A
     * query made only of spaces counts as blank and shows every region. An empty result shows the
     * empty state and hides the list while keeping its layout space.
     */
    private fun refreshRegionList(requestFocus: Boolean) {
        val bind = binding ?: return
        filteredRegions.clear()
        val source = if (searchQuery.isBlank()) {
            allRegions
        } else {
            allRegions.filter { it.countryName.contains(searchQuery, ignoreCase = true) }
        }
        filteredRegions.addAll(source)
        val empty = filteredRegions.isEmpty()
        bind.emptyState.root.isVisible = empty
        bind.regionList.isInvisible = empty
        updateSearchLabels(bind)
        // Both indices are reset on every rebuild, so list focus goes back to the selected item,
        // or to the first item if no item in the filtered list is selected.
        initialIndex = filteredRegions.indexOfFirst { it.selected }.takeIf { it >= 0 } ?: 0
        focusedIndex = initialIndex
        regionAdapter.notifyDataSetChanged()
        if (requestFocus) {
            scheduleScrollToSelected()
        }
    }

    /**
     * Makes retryCount more attempts, one per posted frame; with 4 that is five lookups in all.
     * After the last one fails, focus goes to the RecyclerView itself.
     */
    private fun focusWithRetry(targetIndex: Int, retryCount: Int) {
        val bind = binding ?: return
        val regionList = bind.regionList
        val targetHolder = regionList.findViewHolderForAdapterPosition(targetIndex)
        if (targetHolder != null) {
            targetHolder.itemView.requestFocus()
            return
        }
        if (retryCount <= 0) {
            regionList.requestFocus()
            return
        }
        regionList.post { focusWithRetry(targetIndex, retryCount - 1) }
    }

    /**
     * Uses initialIndex, not the last focused position, so focus lands on the selected region. The
     * isAdded check inside the post skips the work if the fragment was detached in the meantime.
     */
    private fun scheduleScrollToSelected() {
        val bind = binding ?: return
        if (filteredRegions.isEmpty()) return
        val targetIndex = initialIndex.coerceIn(0, filteredRegions.size - 1)
        focusedIndex = targetIndex
        bind.regionList.post {
            if (isAdded && binding != null) {
                bind.regionList.scrollToPosition(targetIndex)
                focusWithRetry(targetIndex, 4)
            }
        }
    }

    /**
     * Positions outside the filtered list are ignored.
     */
    private fun onRegionItemFocused(position: Int) {
        if (position in filteredRegions.indices) {
            focusedIndex = position
        }
    }

    /**
     * Does nothing when the query is already empty. Passing requestFocus = false leaves focus on
     * the keyboard actions.
     */
    private fun clearSearchQuery() {
        if (searchQuery.isEmpty()) {
            return
        }
        searchQuery = ""
        refreshRegionList(requestFocus = false)
    }

    /**
     * Removes one character; for example, "Fra" becomes "Fr". An empty query is left unchanged.
     */
    private fun deleteLastSearchChar() {
        if (searchQuery.isEmpty()) {
            return
        }
        searchQuery = searchQuery.dropLast(1)
        refreshRegionList(requestFocus = false)
    }

    private fun bindLabels(bind: RegionSwitchBinding) {
        bind.actionClearText.text = getString(R.string.tv_region_switch_action_clear)
        bind.actionDeleteText.text = getString(R.string.tv_region_switch_action_delete)
    }

    /**
     * With text entered, the input shows the query in white and the title includes it. Otherwise
     * the input shows a dimmed hint and the title is the plain region title.
     */
    private fun updateSearchLabels(bind: RegionSwitchBinding) {
        if (searchQuery.isNotBlank()) {
            bind.searchInput.text = searchQuery
            bind.searchInput.setTextColor(ContextCompat.getColor(requireContext(), com.transsion.baseui.R.color.white))
            bind.searchTitle.text = getString(
                com.transsion.tvui.R.string.tv_search_title_with_keyword,
                searchQuery
            )
        } else {
            bind.searchInput.text = getString(com.transsion.tvui.R.string.tv_search_input_hint)
            bind.searchInput.setTextColor(ContextCompat.getColor(requireContext(), com.transsion.baseui.R.color.white_40))
            bind.searchTitle.text = getString(R.string.tv_region_switch_title)
        }
    }

    /**
     * Slides the panel off by its own width toward the edge it sits on, while fading the back area
     * over 220 ms. At the end it closes SettingsActivity if that is the host, then pops the back
     * stack. The isAdded check skips both steps if the fragment was removed during the animation.
     */
    private fun hideRegionPanel() {
        val bind = binding ?: return
        if (isExiting) return
        isExiting = true
        val offset = computePanelOffset(bind)
        bind.backArea.animate().alpha(0f).setDuration(220).start()
        bind.regionPanel.animate()
            .translationX(offset)
            .setDuration(220)
            .withEndAction {
                if (!isAdded) {
                    return@withEndAction
                }
                (activity as? SettingsActivity)?.closeSettings()
                parentFragmentManager.popBackStack()
            }
            .start()
    }

    /**
     * The back area starts fully transparent. doOnPreDraw waits until the panel is measured, so
     * computePanelOffset uses its real width for the start position.
     */
    private fun playEnterAnimation() {
        val bind = binding ?: return
        if (isEntering) return
        isEntering = true
        bind.backArea.alpha = 0f
        bind.regionPanel.doOnPreDraw {
            if (!isAdded || binding == null) {
                return@doOnPreDraw
            }
            bind.regionPanel.translationX = computePanelOffset(bind)
            bind.backArea.animate().alpha(1f).setDuration(220).start()
            bind.regionPanel.animate().translationX(0f).setDuration(220).start()
        }
    }

    private fun updateRegionPanelLayout(bind: RegionSwitchBinding) {
        val params = bind.regionPanel.layoutParams as? ConstraintLayout.LayoutParams ?: return
        // A bias of 1 pins the panel to the right edge in LTR and a bias of 0 to the left edge in
        // RTL, which matches the sign of computePanelOffset.
        params.horizontalBias = if (isRtlLayout()) 0f else 1f
        bind.regionPanel.layoutParams = params
    }

    private fun computePanelOffset(bind: RegionSwitchBinding): Float {
        val panelWidth = bind.regionPanel.width
        // Before layout the width is 0, so half the screen is used; for example, a 1920 px wide
        // screen gives 960.
        val baseWidth = if (panelWidth > 0) panelWidth.toFloat() else resources.displayMetrics.widthPixels * 0.5f
        return if (isRtlLayout()) -baseWidth else baseWidth
    }

    private fun isRtlLayout(): Boolean =
        resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    private fun getEntryFocusIndex(): Int =
        if (isRtlLayout()) 5 else 0

    private fun getLocale(): Locale =
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            resources.configuration.locale
        }) ?: Locale.getDefault()

    /**
     * Older Java versions report Indonesian as "in". It is changed to "id" to match
     * SUPPORTED_LANGUAGES and the keyboard layouts.
     */
    private fun getLanguageCode(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0]?.language.orEmpty().lowercase(Locale.ROOT)
        } else {
            @Suppress("DEPRECATION")
            resources.configuration.locale?.language.orEmpty().lowercase(Locale.ROOT)
        }.let { code ->
            if (code == "in") "id" else code
        }

    /**
     * A key click changes the query, and the adapter's edge callback sends focus back to the
     * region list.
     */
    private fun createKeyboardAdapter(): SearchKeyboardAdapter {
        return SearchKeyboardAdapter(
            ::onKeyboardKeyClick,
            ::moveFocusToRegionListEntry
        )
    }

    /**
     * Always goes to the selected region (initialIndex), not to the last focused item.
     */
    private fun moveFocusToRegionListEntry() {
        scheduleScrollToSelected()
    }

    private fun requestKeyboardEntryFocus() {
        focusRegionEntry(getEntryFocusIndex())
    }

    /**
     * The adapter takes filteredRegions itself as its data list and reports item focus so that
     * focusedIndex stays current.
     */
    private fun createRegionAdapter(): RegionAdapter {
        return RegionAdapter(
            data = filteredRegions,
            isRtlProvider = ::isRtlLayout,
            onMoveToKeyboard = ::requestKeyboardEntryFocus,
            onItemFocused = ::onRegionItemFocused
        )
    }

    private class RegionAdapter(
        data: MutableList<RegionItem>,
        private val isRtlProvider: () -> Boolean,
        private val onMoveToKeyboard: () -> Unit,
        private val onItemFocused: (Int) -> Unit
    ) : BaseQuickAdapter<RegionItem, BaseViewHolder>(
        R.layout.item_region_switch,
        data
    ) {
        override fun convert(holder: BaseViewHolder, item: RegionItem) {
            val titleView = holder.getView<TextView>(R.id.regionTitle)
            val selectedIcon = holder.getView<ImageView>(R.id.regionSelectedIcon)
            val selectedIdleBg = holder.getView<View>(R.id.regionSelectedIdleBg)
            titleView.text = item.countryName
            holder.itemView.contentDescription = item.countryName
            updateItemViewState(
                itemView = holder.itemView,
                titleView = titleView,
                selectedIcon = selectedIcon,
                selectedIdleBg = selectedIdleBg,
                hasFocus = holder.itemView.hasFocus(),
                isSelectedItem = item.selected
            )
            // The position is read again when focus changes because holders are recycled. If the
            // position is no longer valid, the item captured at bind time supplies the selected
            // state.
            holder.itemView.setOnFocusChangeListener { view, hasFocus ->
                val position = holder.bindingAdapterPosition
                val currentItem = if (position >= 0 && position < itemCount) {
                    getItem(position)
                } else {
                    item
                }
                if (hasFocus && position >= 0 && position < itemCount) {
                    onItemFocused(position)
                }
                updateItemViewState(
                    itemView = view,
                    titleView = titleView,
                    selectedIcon = selectedIcon,
                    selectedIdleBg = selectedIdleBg,
                    hasFocus = hasFocus,
                    isSelectedItem = currentItem.selected
                )
            }
            holder.itemView.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                val adapterPosition = holder.bindingAdapterPosition
                if (adapterPosition !in 0 until itemCount) return@setOnKeyListener false
                // In a 2-column grid, even positions sit in the first column. In RTL the first
                // column is drawn on the right, next to the mirrored keyboard, so the edge is still
                // the even column. Only a press on the edge column toward the keyboard hands focus to
                // the keyboard.
                val isFirstColumn = adapterPosition % 2 == 0
                if (!isFirstColumn) return@setOnKeyListener false
                val moveToKeyboardKey = if (isRtlProvider()) {
                    KeyEvent.KEYCODE_DPAD_RIGHT
                } else {
                    KeyEvent.KEYCODE_DPAD_LEFT
                }
                // Any other key on the edge column keeps default navigation.
                if (keyCode == moveToKeyboardKey) {
                    onMoveToKeyboard()
                    true
                } else {
                    false
                }
            }
        }

        /**
         * A focused row uses the focused text colour and hides the idle background. A selected row
         * without focus shows the idle background in the selected colour. The check icon is shown
         * for the selected item only and loses its tint when hidden.
         */
        private fun updateItemViewState(
            itemView: View,
            titleView: TextView,
            selectedIcon: ImageView,
            selectedIdleBg: View,
            hasFocus: Boolean,
            isSelectedItem: Boolean
        ) {
            itemView.isSelected = hasFocus
            selectedIdleBg.isVisible = isSelectedItem && !hasFocus
            selectedIcon.isVisible = isSelectedItem
            val textColorRes = when {
                hasFocus -> R.color.tv_language_switch_item_focused_text
                isSelectedItem -> R.color.tv_language_switch_item_selected_text
                else -> R.color.tv_language_switch_item_default_text
            }
            titleView.setTextColor(ContextCompat.getColor(itemView.context, textColorRes))
            if (isSelectedItem) {
                val iconTintRes = if (hasFocus) {
                    R.color.tv_language_switch_item_focused_text
                } else {
                    R.color.tv_language_switch_item_selected_text
                }
                selectedIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, iconTintRes))
            } else {
                selectedIcon.imageTintList = null
            }
        }
    }

    /**
     * Equality compares all three fields; updateSelection changes the selected flag through copy.
     */
    private data class RegionItem(
        val countryName: String,
        val isoCode: String,
        val selected: Boolean
    )

    /**
     * Spreads horizontalSpacing between columns with no spacing at the outer edges. For example,
     * with 24 px and two columns in LTR, column 0 gets left 0 and right 12, and column 1 gets left
     * 12 and right 0; RTL mirrors this.
     */
    private class SpacingItemDecoration(
        private val horizontalSpacing: Int,
        private val verticalSpacing: Int,
        private val spanCount: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            outRect.set(0, 0, 0, 0)
            val column = position % spanCount
            val halfSpacing = horizontalSpacing / 2
            val rtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
            outRect.left = halfSpacing
            outRect.right = halfSpacing
            if (column == 0) {
                if (rtl) outRect.right = 0 else outRect.left = 0
            } else if (column == spanCount - 1) {
                if (rtl) outRect.left = 0 else outRect.right = 0
            }
            val row = position / spanCount
            // This is the index of the last row; with 5 items, (5 - 1) / 2 = 2, so only rows 0 and
            // 1 get bottom spacing.
            val rowCount = (state.itemCount - 1).coerceAtLeast(0) / spanCount
            outRect.top = 0
            outRect.bottom = if (row < rowCount) verticalSpacing else 0
        }
    }

    /**
     * PRIMARY strength ignores case and accents. If the localized collator cannot be created,
     * sorting uses only the English collator. Names that are still equal are ordered by ISO code,
     * so the order is deterministic.
     */
    private fun createRegionComparator(displayLocale: Locale): Comparator<RegionItem> {
        val localizedCollator = runCatching {
            Collator.getInstance(displayLocale).apply { strength = Collator.PRIMARY }
        }.getOrNull()
        val englishCollator = Collator.getInstance(Locale.ENGLISH).apply {
            strength = Collator.PRIMARY
        }
        return Comparator { left, right ->
            compareRegions(localizedCollator, englishCollator, left, right)
        }
    }

    private fun compareRegions(
        localizedCollator: Collator?,
        englishCollator: Collator,
        left: RegionItem,
        right: RegionItem
    ): Int = (localizedCollator?.compare(left.countryName, right.countryName) ?: 0)
        .takeIf { it != 0 }
        ?: englishCollator.compare(left.countryName, right.countryName).takeIf { it != 0 }
        ?: left.isoCode.compareTo(right.isoCode)

    /**
     * In RTL, a right press on clear points to itself and stays put, while left goes to delete;
     * LTR mirrors this. Delete has no right target because its key listener handles that edge.
     */
    private fun configureFocusNavigation(bind: RegionSwitchBinding) {
        bind.actionDelete.nextFocusLeftId = bind.actionClear.id
        bind.actionDelete.nextFocusRightId = View.NO_ID
        bind.actionClear.nextFocusUpId = bind.keyboardGrid.id
        bind.actionDelete.nextFocusUpId = bind.keyboardGrid.id
        if (isRtlLayout()) {
            bind.actionClear.nextFocusLeftId = bind.actionDelete.id
            bind.actionClear.nextFocusRightId = bind.actionClear.id
        } else {
            bind.actionClear.nextFocusLeftId = bind.actionClear.id
            bind.actionClear.nextFocusRightId = bind.actionDelete.id
        }
    }

    private fun onKeyboardKeyClick(key: SearchKeyboardKey) {
        when (key) {
            is SearchKeyboardKey.CharKey -> appendSearchQuery(key.character)
            // The special key adds a space.
            SearchKeyboardKey.Special -> appendSearchQuery(" ")
        }
    }

    private fun appendSearchQuery(value: String) {
        // The query stops at 40 characters; further key presses are ignored.
        if (searchQuery.length >= 40) {
            return
        }
        searchQuery += value
        refreshRegionList(requestFocus = false)
    }

    /**
     * Any value other than "firstopen", compared after trimming and lowercasing, is reported as
     * "settings".
     */
    fun getPageFrom(): String =
        arguments?.getString("arg_page_from")?.trim().orEmpty().lowercase(Locale.ROOT)
            .let { value ->
                if (value == "firstopen") "firstopen" else "settings"
            }
}
