/*
 * Coordinates the three-column search page. Keys from the on-screen keyboard or the remote update
 * inputText and pageViewModel, and renderUiState draws each SearchUiState into the suggestions,
 * tabs and title, then passes the word and subject type on to busViewModel. showResults keeps one
 * SearchResultFragment per subject type in the child fragment manager and shows only the selected
 * one. focusStage records which column owns the focus, and the adapter callbacks and bus triggers
 * move it between keyboard, suggestions, tabs and results. bindViews launches the collecting
 * blocks on the view's lifecycle scope.
 */
package com.transsion.tvui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.doOnLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.SearchBinding
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.baseui.util.Debouncer
import com.transsion.tvui.R
import com.transsion.tvui.adapter.SearchHotWordAdapter
import com.transsion.tvui.adapter.SearchKeyboardAdapter
import com.transsion.tvui.adapter.SearchKeyboardKey
import com.transsion.tvui.adapter.SearchTabAdapter
import com.transsion.tvui.viewmodel.SearchTab
import com.transsion.tvui.viewmodel.SearchUiState
import com.transsion.tvui.viewmodel.SearchViewModel
import com.transsion.tvui.viewmodel.SearchViewModel2
import keyboard.KeyboardLayouts
import kotlinx.coroutines.launch

/**
 * 搜索页：左侧键盘，中间热词/联想词，右侧结果 tab 与当前 tab 的结果网格（[SearchResultFragment]，每个 tab 一个）。
 *
 * [SearchViewModel] holds the page state (typed word, debounced suggestions, tabs, selected tab);
 * [SearchViewModel2] is the bus shared with the result fragments: the word and tab they search, the
 * tabs they find, and one-shot focus events — searchEvent (a suggestion was chosen: focus the
 * results), clearHistoryEvent (focus the first result), backEvent (back to the keyboard),
 * closeEvent (focus the suggestions), retryEvent (drop the results and search again).
 */
class SearchFragment : BaseFragment<SearchBinding>() {

    /** The column that holds, or is being given, the focus. */
    enum class SearchFocusStage { KEYBOARD, SUGGEST, CONTENT }

    private val pageViewModel: SearchViewModel by viewModels()
    /**
     * Scoped to this fragment; getViewModel returns this same instance.
     */
    private val busViewModel: SearchViewModel2 by viewModels()

    /**
     * Every tab list the adapter submits is passed to pageViewModel.updateTabs.
     */
    val tabAdapter = SearchTabAdapter(
        SearchTabClickHandler(this),
        SearchTabFocusHandler(this),
        SearchTabKeyHandler(this),
        onTabsSubmitted = { tabs -> pageViewModel.updateTabs(tabs) },
    )
    /**
     * Key clicks type; the second callback is moveFocusToRightPanelEntry.
     */
    private val keyboardAdapter = SearchKeyboardAdapter(::onKeyboardKeyClick, ::moveFocusToRightPanelEntry)
    private val hotWordAdapter = SearchHotWordAdapter(
        ::onHotWordChipFocused,
        ::onHotWordClick,
        ::restoreLeftPanelAndFocusKeyboard,
        ::moveFocusFromSuggestToContentEntry,
    )

    /** Results follow the focused suggestion once the focus rests on it. */
    private val suggestDebouncer = Debouncer()
    /**
     * Which column owns the focus; handleBackPressed and the refocus in showResults depend on it.
     */
    private var focusStage = SearchFocusStage.KEYBOARD
    /**
     * Set when the suggestions should take the focus as soon as a non-empty list arrives;
     * renderUiState acts on it, and focusing a chip or the keyboard clears it.
     */
    private var suggestFocusPending = false
    /**
     * Holds the typed word; the text view and the view model's keyword are both updated from it.
     */
    private var inputText = ""
    /**
     * Adapter position of the last focused key, restored when the focus returns to the keyboard; 0
     * before any key is used.
     */
    private var lastKeyPosition = 0

    fun getSearchViewModel(): SearchViewModel = pageViewModel

    fun getViewModel(): SearchViewModel2 = busViewModel

    override fun createBinding(inflater: LayoutInflater): SearchBinding = SearchBinding.inflate(inflater)

    /** The keyboard's first key (or the last one typed) takes the focus once the keys are laid out. */
    override fun onFirstVisible() {
        binding?.searchKeyboardRecycler?.doOnLayout { restoreLeftPanelAndFocusKeyboard() }
    }

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        val bind = binding ?: return
        val rtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        keyboardAdapter.setRightEdgeEnabled(rtl)
        // The keyboard is given the Clear button's id as its down focus target; Clear and Delete
        // point Up back at the keyboard below, so the focus can move both ways.
        keyboardAdapter.setDownFocusId(R.id.actionClear)
        // The key characters follow the language of the first locale.
        keyboardAdapter.setCharacters(KeyboardLayouts.getLayout(resources.configuration.locales[0].language))
        bind.searchKeyboardRecycler.layoutManager = GridLayoutManager(requireContext(), KEYS_PER_ROW).apply {
            // 最后一个是空格键，独占一整行
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With 37 keys, position 36 spans all 6 columns and every other key spans 1.
                override fun getSpanSize(position: Int): Int =
                    if (position == keyboardAdapter.itemCount - 1) KEYS_PER_ROW else 1
            }
        }
        // Item animations are off here and on the two other lists.
        bind.searchKeyboardRecycler.itemAnimator = null
        bind.searchKeyboardRecycler.adapter = keyboardAdapter
        bind.hotWordRecycler.layoutManager = LinearLayoutManager(requireContext())
        bind.hotWordRecycler.itemAnimator = null
        bind.hotWordRecycler.adapter = hotWordAdapter
        bind.searchTabRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        bind.searchTabRecycler.itemAnimator = null
        bind.searchTabRecycler.adapter = tabAdapter
        bind.actionClear.nextFocusUpId = R.id.searchKeyboardRecycler
        bind.actionDelete.nextFocusUpId = R.id.searchKeyboardRecycler
        bind.actionClear.setOnClickListener { updateInput("") }
        // Delete on an empty input leaves it empty, since dropLast on an empty string returns an
        // empty string.
        bind.actionDelete.setOnClickListener { updateInput(inputText.dropLast(1)) }
    }

    override fun bindViews(view: View, savedInstanceState: Bundle?) {
        val bind = binding ?: return
        val owner = viewLifecycleOwner
        // Each block runs in its own coroutine on the view's lifecycle scope, so all of them are
        // cancelled together when the view is destroyed.
        owner.lifecycleScope.launch { UiStateRepeatBlock(owner, this@SearchFragment).run() }
        owner.lifecycleScope.launch { ContentFocusBlock(this@SearchFragment).run() }
        owner.lifecycleScope.launch { KeyboardFocusBlock(this@SearchFragment).run() }
        owner.lifecycleScope.launch { SuggestFocusBlock(this@SearchFragment, bind).run() }
        owner.lifecycleScope.launch { ResultsBlock(this@SearchFragment, bind).run() }
        owner.lifecycleScope.launch { collectSearchResults(this@SearchFragment) }
        owner.lifecycleScope.launch { loadSearchTabs(this@SearchFragment) }
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        pageViewModel.loadInitialData()
    }

    override fun onDestroyView() {
        // Drops a pending debounced suggestion selection so it cannot run after the view is gone.
        suggestDebouncer.cancel()
        super.onDestroyView()
    }

    fun renderUiState(state: SearchUiState) {
        val bind = binding ?: return
        // The text shown comes from inputText, not from state.keyword, so a state that lags behind
        // the typing does not overwrite newer input.
        bind.searchInputEditText.text = inputText
        bind.suggestTitle.setText(
            if (state.keyword.isEmpty()) R.string.tv_search_title_default else R.string.tv_search_suggest_title
        )
        hotWordAdapter.submitWords(state.hotWords, state.activeSuggestWord)
        // A pending suggestion focus fires once words arrive, aiming at the active suggestion's
        // index, or 0.
        if (suggestFocusPending && state.hotWords.isNotEmpty()) focusSuggestAt(getSuggestFocusTarget())
        tabAdapter.setSelectedSubjectType(state.selectedTabSubjectType)
        bind.tvPageTitle.text = state.activeSuggestWord.takeIf { it.isNotEmpty() }
            ?.let { getString(R.string.tv_search_title_with_keyword, it) }.orEmpty()
        // 结果页按 (词, tab) 搜索：选中 tab 的结果 fragment 搜当前激活的词
        busViewModel.setSubjectType(state.selectedTabSubjectType)
        busViewModel.setSearchWord(state.activeSuggestWord)
        // afterReset is false: a state change alone does not pull the focus into the results.
        showResults(bind, getCurrentResults(), false)
    }

    /** The subject type whose results are shown: the selected tab's. */
    fun getCurrentResults(): Int = pageViewModel.uiStateFlow.value.selectedTabSubjectType

    /**
     * Shows the result fragment of [subjectType] (made on first use) and hides the others;
     * [afterReset] moves the focus into the new results when they had it before.
     */
    fun showResults(bind: SearchBinding, subjectType: Int, afterReset: Boolean) {
        // Child fragment transactions need this fragment to be attached.
        if (!isAdded) return
        val fm = childFragmentManager
        val tag = RESULT_TAG_PREFIX + subjectType
        val target = fm.findFragmentByTag(tag) as? SearchResultFragment
        val others = fm.fragments.filter { it is SearchResultFragment && it.tag != tag && !it.isHidden }
        // The right fragment is already shown and no other is visible: no transaction, so calling
        // this on every state costs little.
        if (target != null && !target.isHidden && others.isEmpty()) return
        val transaction = fm.beginTransaction()
        others.forEach { transaction.hide(it) }
        val shown = target ?: SearchResultFragment.newInstance(subjectType)
        if (target == null) {
            // The first use of a subject type creates its fragment under the prefix plus the type,
            // e.g. search_result_1 for type 1.
            transaction.add(bind.searchResultFragmentContainer.id, shown, tag)
        } else {
            transaction.show(target)
        }
        // Committed at once so the fragment is added or shown before scheduleFocusFirst runs on
        // it; state loss is allowed so a call after the state is saved does not throw.
        transaction.commitNowAllowingStateLoss()
        // The focus moves into the new results only when the content column already had it.
        if (afterReset && focusStage == SearchFocusStage.CONTENT) shown.scheduleFocusFirst()
    }

    /** Drops every tab's results (and their view models), so the next [showResults] searches anew. */
    fun resetResults() {
        if (!isAdded) return
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        fm.fragments.filterIsInstance<SearchResultFragment>().forEach { transaction.remove(it) }
        // Committed at once, so a showResults right after finds no old fragment under its tag.
        transaction.commitNowAllowingStateLoss()
    }

    /**
     * Null before attach, or while the selected tab's fragment has not been created yet.
     */
    fun getResultFragment(): SearchResultFragment? =
        if (isAdded) childFragmentManager.findFragmentByTag(RESULT_TAG_PREFIX + getCurrentResults()) as? SearchResultFragment else null

    /**
     * Null while detached or once the activity is destroyed.
     */
    fun getAliveActivity(): Activity? = activity?.takeUnless { it.isDestroyed }

    fun setFocusStage(stage: SearchFocusStage) {
        focusStage = stage
    }

    /** No focus moves while the page is not in front (e.g. a detail page was opened from it). */
    fun isFocusLocked(): Boolean = !isResumed

    fun onKeyboardKeyClick(key: SearchKeyboardKey) {
        binding?.searchKeyboardRecycler?.let { rv ->
            rv.focusedChild?.let { lastKeyPosition = rv.getChildAdapterPosition(it).coerceAtLeast(0) }
        }
        val typed = when (key) {
            is SearchKeyboardKey.CharKey -> key.character
            // The special key types a space.
            SearchKeyboardKey.Special -> " "
        }
        // At 40 characters further keys are ignored, though the key position above is still
        // recorded.
        if (inputText.length >= MAX_INPUT_LENGTH) return
        updateInput(inputText + typed)
    }

    /** A character typed on a remote or keyboard is typed like its on-screen key; Del deletes one. */
    fun onTypedKey(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_DEL) {
            updateInput(inputText.dropLast(1))
            return true
        }
        // Keys without a character (unicodeChar 0, such as the D-pad) are not taken.
        val char = event.unicodeChar.takeIf { it != 0 }?.toChar() ?: return false
        // Only letters and digits are typed, lowercased first, so 'A' types 'a'.
        if (!char.isLetterOrDigit()) return false
        onKeyboardKeyClick(SearchKeyboardKey.CharKey(char.lowercase()))
        return true
    }

    private fun updateInput(text: String) {
        // Every edit (keys, Delete, Clear, typed keys) goes through here, so inputText, the shown
        // text and the view model's keyword always agree.
        inputText = text
        binding?.searchInputEditText?.text = text
        pageViewModel.onKeywordChanged(text)
    }

    /** Right from the keyboard's edge: to the suggestions (closeEvent, see the class comment). */
    fun moveFocusToRightPanelEntry() {
        binding?.searchKeyboardRecycler?.let { rv ->
            rv.focusedChild?.let { lastKeyPosition = rv.getChildAdapterPosition(it).coerceAtLeast(0) }
        }
        busViewModel.triggerClose()
    }

    fun restoreLeftPanelAndFocusKeyboard() {
        setFocusStage(SearchFocusStage.KEYBOARD)
        // Also cancels a pending suggestion focus, so a late word list does not pull the focus off
        // the keyboard.
        suggestFocusPending = false
        val rv = binding?.searchKeyboardRecycler ?: return
        // Falls back to the first child when the remembered key is not laid out.
        val target = rv.findViewHolderForAdapterPosition(lastKeyPosition)?.itemView ?: rv.getChildAt(0)
        target?.requestFocus()
    }

    fun getSuggestFocusTarget(): Int {
        val state = pageViewModel.uiStateFlow.value
        // Index of the active suggestion among the adapter's words; when it is not there, indexOf
        // gives -1 and that is clamped to 0.
        return hotWordAdapter.words().indexOf(state.activeSuggestWord).coerceAtLeast(0)
    }

    fun focusFirstSuggest(bind: SearchBinding): Boolean {
        val item = bind.hotWordRecycler.findViewHolderForAdapterPosition(getSuggestFocusTarget())?.itemView
        // True only when the chip at that index is laid out and took the focus.
        return item?.requestFocus() == true
    }

    fun setSuggestFocusPending(pending: Boolean) {
        suggestFocusPending = pending
    }

    /** Focuses suggestion [target] once it is laid out (the list scrolls to it first). */
    fun focusSuggestAt(target: Int) {
        val rv = binding?.hotWordRecycler ?: return
        // Out-of-range targets, including any target on an empty list, do nothing.
        if (target !in 0 until hotWordAdapter.itemCount) return
        rv.scrollToPosition(target)
        // Focus is requested after a post, so the scroll has laid out the target's view first.
        rv.post { rv.findViewHolderForAdapterPosition(target)?.itemView?.requestFocus() }
    }

    fun onHotWordChipFocused(word: String, index: Int) {
        setFocusStage(SearchFocusStage.SUGGEST)
        suggestFocusPending = false
        // Each newly focused chip replaces the pending selection, so only the chip the focus rests
        // on becomes the search word.
        suggestDebouncer.execute { pageViewModel.onSuggestionClicked(word) }
    }

    fun onHotWordClick(word: String, index: Int) {
        // A click selects the word at once, dropping any pending debounced selection;
        // triggerSearch then asks for the focus to move into the results.
        suggestDebouncer.cancel()
        pageViewModel.onSuggestionClicked(word)
        busViewModel.triggerSearch()
    }

    /** Right from a suggestion: into the results, or the tabs while there are none; false when neither is there. */
    fun moveFocusFromSuggestToContentEntry(): Boolean {
        // With no result cards and zero tabs this returns false and leaves the focus stage
        // unchanged.
        if (getResultFragment()?.hasCards() != true && tabAdapter.itemCount == 0) return false
        setFocusStage(SearchFocusStage.CONTENT)
        moveFocusToContent()
        return true
    }

    fun moveFocusToContent() {
        val result = getResultFragment()
        // Results that have cards take the focus through the result fragment; otherwise the
        // selected tab does, or the first tab when none is selected (-1 clamped to 0).
        if (result != null && result.hasCards()) {
            result.scheduleFocusFirst()
            return
        }
        val tabs = binding?.searchTabRecycler ?: return
        tabs.findViewHolderForAdapterPosition(tabAdapter.selectedPosition().coerceAtLeast(0))?.itemView?.requestFocus()
    }

    fun performTabSelect(tab: SearchTab) {
        pageViewModel.selectSubjectType(tab.subjectType)
    }

    fun onTabFocused(tab: SearchTab) {
        // Focusing a tab selects it, so moving along the tabs switches the results shown.
        setFocusStage(SearchFocusStage.CONTENT)
        performTabSelect(tab)
    }

    /** Down from a tab: the first result; Left from the first tab: the suggestions; nothing above the tabs. */
    fun onTabKeyEvent(view: View, tab: SearchTab, keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_DOWN is handled; up events are not taken.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // Down asks the results, through clearHistoryEvent, to focus their first item.
                busViewModel.triggerClearHistory()
                true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Left is taken only on the first tab; on the others it moves along the tabs as
                // usual.
                if (binding?.searchTabRecycler?.getChildAdapterPosition(view) != 0) return false
                busViewModel.triggerClose()
                true
            }
            // Up is taken and does nothing.
            KeyEvent.KEYCODE_DPAD_UP -> true
            else -> false
        }
    }

    /** Back from the suggestions or the results returns to the keyboard; from the keyboard it closes the page. */
    fun handleBackPressed(): Boolean {
        // Not taken from the keyboard, so the caller handles Back; elsewhere backEvent brings the
        // focus back to the keyboard.
        if (focusStage == SearchFocusStage.KEYBOARD) return false
        busViewModel.triggerBack()
        return true
    }

    companion object {
        private const val KEYS_PER_ROW = 6
        private const val MAX_INPUT_LENGTH = 40
        private const val RESULT_TAG_PREFIX = "search_result_"

        fun newInstance(): SearchFragment = SearchFragment()
    }
}
