/*
 * Loads the filter groups for a content tab, picks default values for them, and pages through the
 * filtered list of content cards. onTabSelected stores the defaults and, for a new tab, resets
 * paging and calls loadFilterItems. That call fetches the groups, resolves a channel id, applies
 * the defaults and then runs loadFilterList for the first page. onFilterSelected changes one
 * selection, rebuilds the option lists and reloads. The fetchPage override reads the same
 * channelId and selectedFilters for later pages, and all visible state flows through uiState.
 */
package com.transsion.tvui.viewmodel

import androidx.lifecycle.viewModelScope
import com.transsion.baseui.paging.PageResult
import com.transsion.baseui.paging.TvPagingViewModel
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffFilterGroup
import com.transsion.tvdata.bean.BffFilterItemsData
import com.transsion.tvdata.bean.BffFilterVal
import logging.AppLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ContentListViewModel : TvPagingViewModel<ContentCardUiModel>() {
  /**
   * The same page size is used for the first list request and for every fetchPage, and pageSize()
   * reports it to the paging base.
   */
  private val pageLimit = 48
  private val _uiState = MutableStateFlow(ContentListUiState())
  val uiState: StateFlow<ContentListUiState> = _uiState

  /**
   * onTabSelected sets this to 0 until loadFilterItems resolves a positive id.
   */
  private var channelId: Int = 1
  private var filterTabId: String = ""
  private var filterGroups: List<BffFilterGroup> = emptyList()
  /**
   * Maps a filter type such as "genre", "category", "country", "year" or "sort" to the chosen
   * option id; applyDefaultFilters clears and refills it.
   */
  private val selectedFilters = mutableMapOf<String, String>()
  private var defaultGenreId: String = ""
  private var defaultSortId: String = ""
  private var defaultCountryId: String = ""
  private var filterListJob: Job? = null
  /**
   * Together with filterTabId, this makes re-selecting the already loaded tab a no-op.
   */
  var filterTabLoaded = false

  /**
   * The defaults are stored before the early return, so a later reload uses them. The tab id is
   * trimmed before comparing, so " movie" and "movie" count as the same tab.
   */
  fun onTabSelected(filterTabId: String, defaultGenreId: String, defaultSortId: String, defaultCountryId: String) {
    val normalizedTabId = filterTabId.trim()
    this.defaultGenreId = defaultGenreId
    this.defaultSortId = defaultSortId
    this.defaultCountryId = defaultCountryId
    if (this.filterTabLoaded && this.filterTabId == normalizedTabId) return
    this.channelId = 0
    this.filterTabId = normalizedTabId
    this.filterTabLoaded = true
    reset()
    loadFilterItems()
  }

  override fun isPlaceholder(item: ContentCardUiModel): Boolean = item.isPlaceholder
  /**
   * Placeholder ids embed the page and index, e.g. page 2 index 5 gives "__ph_2_5", so they stay
   * distinct; fetchPage leaves them out when deduplicating.
   */
  override fun createPlaceholder(page: Int, index: Int): ContentCardUiModel = ContentCardUiModel(
    subjectId = "__ph_${page}_$index",
    title = "",
    coverUrl = "",
    thumbnailUrl = "",
    subjectType = 0,
    isPlaceholder = true,
  )

  override fun updateState(
    cards: List<ContentCardUiModel>,
    isLoadingMore: Boolean,
    hasMore: Boolean,
    loadMoreError: Boolean,
  ) {
    _uiState.value = _uiState.value.copy(
      cards = cards,
      isLoadingMore = isLoadingMore,
      hasMore = hasMore,
      loadMoreError = loadMoreError,
    )
  }

  /**
   * currentItems and isLoadingMore read uiState, so the paging base sees the same list the UI
   * renders.
   */
  override fun currentItems(): List<ContentCardUiModel> = _uiState.value.cards
  override fun pageSize(): Int = pageLimit
  override fun isLoadingMore(): Boolean = _uiState.value.isLoadingMore

  fun loadFilterItems() {
    // A blank tab id sets an error state without any network request.
    if (filterTabId.isBlank()) {
      AppLogger.v(TV_TAG, "loadFilterItems skip: filterTabId is empty")
      _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "tab id is empty")
      return
    }
    viewModelScope.launch {
      _uiState.value = _uiState.value.copy(isLoading = true)
      val resp = try {
        TvServiceLocator.current.fetchFilterItems(
          tabId = filterTabId,
        )
      } catch (t: Throwable) {
        val msg = t.message.orEmpty()
        AppLogger.v(TV_TAG, "loadFilterItems request error: tab=$filterTabId, message=$msg")
        _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = msg)
        return@launch
      }
      val data = resp.data
      if (!resp.isSuccess() || data == null) {
        AppLogger.v(TV_TAG, "loadFilterItems failed: tab=$filterTabId, code=${resp.code}, message=${resp.message.orEmpty()}")
        _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = resp.message.orEmpty())
        return@launch
      }
      // The channel id comes from the response if it is positive, otherwise it is derived from the
      // tab name.
      val resolvedChannelId = resolveChannelIdForList(data, filterTabId)
      if (resolvedChannelId <= 0) {
        AppLogger.v(TV_TAG, "loadFilterItems: cannot resolve channelId for tab=$filterTabId")
        _uiState.value = _uiState.value.copy(isLoading = false, errorMessage = "channel id is missing")
        return@launch
      }
      channelId = resolvedChannelId
      // Groups are ordered genre/category, country, year, sort, with unknown types last; sortedBy
      // is stable, so unknown types keep their response order.
      filterGroups = data.items.orEmpty().sortedBy { sortPriority(it.filterType.orEmpty()) }
      AppLogger.p(TV_TAG, "loadFilterItems success: channel=$channelId, tab=$filterTabId, groups=${filterGroups.size}")

      // Defaults must be applied first, so that the option lists mark them as selected and the
      // list request filters by them.
      applyDefaultFilters()
      refreshFilterOptions()
      loadFilterList()
    }
  }

  fun onFilterSelected(filterType: String, filterId: String) {
    // Choosing the already selected option does nothing; any other choice resets paging and
    // requests the list again.
    if (selectedFilters[filterType] == filterId) return
    selectedFilters[filterType] = filterId
    refreshFilterOptions()
    reset()
    loadFilterList()
  }

  /**
   * Genre falls back to category, and any selection resolving to "all" is sent as null, so that
   * filter is omitted.
   */
  override suspend fun fetchPage(page: Int): PageResult<ContentCardUiModel> {
    val resp = TvServiceLocator.current.fetchFilterList(
      channelId = channelId,
      genreId = selectedFilterValue("genre") ?: selectedFilterValue("category"),
      country = selectedFilterValue("country"),
      year = selectedFilterValue("year"),
      sort = selectedSortLabel(),
      searchWord = null,
      page = page,
      size = pageLimit,
    )
    // Both failures throw, so the paging base handles them as a failed page load.
    val data = resp.data ?: throw RuntimeException("no data")
    if (!resp.isSuccess()) throw RuntimeException(resp.message ?: "api failed")

    val newCards = ContentCardMapper.toCards(data.items.orEmpty())
    // Cards already shown are skipped: if page 1 held A and B and page 2 returns B and C, only C
    // is added. hasMore still follows the pager, not the deduplicated count.
    val existingIds = _uiState.value.cards.filter { !it.isPlaceholder }.map { it.subjectId }.toSet()
    val deduped = newCards.filter { it.subjectId !in existingIds }

    val hasMore = data.pager?.hasMore ?: false
    return PageResult(items = deduped, hasMore = hasMore)
  }

  /**
   * This also refetches the filter groups, and applyDefaultFilters then replaces any user
   * selections with the defaults.
   */
  fun reload() {
    reset()
    loadFilterItems()
  }

  private fun resolveChannelIdForList(data: BffFilterItemsData, tab: String): Int {
    val resolvedFromApi = data.channelId?.takeIf { it > 0 }
    if (resolvedFromApi != null) {
      return resolvedFromApi
    }
    AppLogger.v(TV_TAG, "resolveChannelIdForList: filter/items has no channelId, tab-key fallback tab=$tab")
    return legacyChannelFromTab(tab)
  }

  /**
   * Example: "TV Shows" normalizes to "tvshows" and maps to 2, "Anime" maps to 1006, and any
   * unknown key maps to 1.
   */
  private fun legacyChannelFromTab(tab: String): Int {
    val key = normalizeTab(tab)
    val tvKeys = setOf("tv", "tvshow", "tvshows", "tvseries", "series", "show", "shows")
    val movieKeys = setOf("movie", "movies", "film", "films")
    val animeKeys = setOf("animation", "anime", "comic", "comics", "manga", "cartoon", "dongman")
    return when (key) {
      in tvKeys -> 2
      in movieKeys -> 1
      in animeKeys -> 1006
      else -> {
        AppLogger.v(TV_TAG, "legacyChannelFromTab: unknown tab=$tab, using movie channel")
        1
      }
    }
  }

  private fun loadFilterList() {
    // Cancelling the previous job keeps an older response from overwriting the list for a newer
    // selection.
    filterListJob?.cancel()
    filterListJob = viewModelScope.launch {
      _uiState.value = _uiState.value.copy(isLoading = true)
      val resp = runCatching {
        TvServiceLocator.current.fetchFilterList(
          channelId = channelId,
          genreId = selectedFilterValue("genre") ?: selectedFilterValue("category"),
          country = selectedFilterValue("country"),
          year = selectedFilterValue("year"),
          sort = selectedSortLabel(),
          searchWord = null,
          page = currentPage(),
          size = pageLimit,
        )
      }
      resp
        .onSuccess { body ->
          val data = body.data
          if (!body.isSuccess() || data == null) {
            AppLogger.v(TV_TAG, "loadFilterList failed: ${body.message.orEmpty()}")
            _uiState.value = _uiState.value.copy(
              cards = emptyList(),
              isLoading = false,
              isLoadingMore = false,
              errorMessage = body.message.orEmpty(),
            )
            return@onSuccess
          }
          val cards = ContentCardMapper.toCards(data.items.orEmpty())
          // An empty page ends paging even when the pager reports more.
          val hasMore = data.pager?.hasMore == true && cards.isNotEmpty()
          setHasMore(hasMore)
          AppLogger.p("TvPaging", "[loadList] page=${currentPage()} cards=${cards.size} hasMore=$hasMore")
          _uiState.value = _uiState.value.copy(
            cards = cards,
            isLoading = false,
            isLoadingMore = false,
            hasMore = hasMore,
            errorMessage = "",
          )
          AppLogger.p(
            TV_TAG,
            "loadFilterList success: channel=$channelId, page=${currentPage()}, hasMore=${hasMore()}, " +
              "genre=${selectedFilterValue("genre")}, country=${selectedFilterValue("country")}, " +
              "year=${selectedFilterValue("year")}, sort=${selectedSortLabel().orEmpty()}, cards=${cards.size}",
          )
        }
        .onFailure { t ->
          if (t is CancellationException) throw t
          AppLogger.v(TV_TAG, "loadFilterList error: ${t.message.orEmpty()}")
          _uiState.value = _uiState.value.copy(
            cards = emptyList(),
            isLoading = false,
            isLoadingMore = false,
            errorMessage = t.message.orEmpty(),
          )
        }
    }
  }

  private fun normalizeTab(raw: String): String {
    // Example: " Tv-Series " becomes "tvseries".
    return raw.trim().lowercase().replace(Regex("[^a-z0-9]"), "")
  }

  private fun sortPriority(type: String): Int {
    return when (type) {
      "genre", "category" -> 0
      "country" -> 1
      "year" -> 2
      "sort" -> 3
      else -> 99
    }
  }

  private fun applyDefaultFilters() {
    selectedFilters.clear()
    for (g in filterGroups) {
      val type = g.filterType.orEmpty()
      val vals = g.filterVals.orEmpty()
      if (type.isBlank() || vals.isEmpty()) continue

      // Year and category groups have no default id, so they take the "all" option or the first
      // value.
      val defaultId = when (type) {
        "genre" -> defaultGenreId
        "country" -> defaultCountryId
        "sort" -> defaultSortId
        else -> ""
      }
      // The pick order is the matching default id, then an "all" option, then the first value. If
      // the picked id is null or empty, nothing is stored for that type.
      val picked = vals.firstOrNull { defaultId.isNotEmpty() && it.id == defaultId }
        ?: vals.firstOrNull { isAllOption(it) }
        ?: vals.first()
      val pickedId = picked.id.orEmpty()
      if (pickedId.isNotEmpty()) {
        selectedFilters[type] = pickedId
      }
    }
  }

  private fun refreshFilterOptions() {
    val current = _uiState.value
    // When there is no category group, categoryOptions falls back to the genre options.
    val categories = buildFilterOptions("category")
    val genres = buildFilterOptions("genre")
    _uiState.value = current.copy(
      categoryOptions = if (categories.isNotEmpty()) categories else genres,
      genreOptions = genres,
      countryOptions = buildFilterOptions("country"),
      yearOptions = buildFilterOptions("year"),
      sortOptions = buildFilterOptions("sort"),
    )
  }

  fun buildFilterOptions(filterType: String): List<ContentFilterOptionUiModel> {
    // Only the first group of the given type is used, and a missing group yields an empty list.
    val group = filterGroups.firstOrNull { it.filterType == filterType } ?: return emptyList()
    val selectedId = selectedFilters[filterType].orEmpty()
    return (group.filterVals.orEmpty()).map { item ->
      ContentFilterOptionUiModel(
        id = item.id.orEmpty(),
        name = item.name.orEmpty(),
        selected = item.id.orEmpty() == selectedId,
      )
    }
  }

  private fun selectedFilterValue(filterType: String): String? {
    val selectedId = selectedFilters[filterType].orEmpty()
    // An unselected filter gives null.
    if (selectedId.isBlank()) return null
    val selectedOption = filterGroups
      .firstOrNull { it.filterType == filterType }
      ?.filterVals
      .orEmpty()
      .firstOrNull { it.id.orEmpty() == selectedId }
    // An "all" option, matched by its id or its name, also gives null, so the request carries no
    // value for that filter.
    return when {
      isAllOption(selectedOption) -> null
      selectedId.equals("all", ignoreCase = true) -> null
      else -> selectedId
    }
  }

  private fun selectedSortLabel(): String? {
    val selectedId = selectedFilters["sort"].orEmpty()
    if (selectedId.isBlank()) return null
    val option = filterGroups
      .firstOrNull { it.filterType == "sort" }
      ?.filterVals
      .orEmpty()
      .firstOrNull { it.id.orEmpty() == selectedId }
    if (isAllOption(option) || selectedId.equals("all", ignoreCase = true)) return null
    // The id is tried first, then the option name. E.g. id "for_you" normalizes to "foryou" and
    // gives "ForYou"; an unrecognised value gives null.
    return sortLabel(selectedId) ?: sortLabel(option?.name.orEmpty())
  }

  private fun sortLabel(rawValue: String): String? {
    // Only spaces and underscores are removed, so "for-you" does not match.
    val normalized = rawValue.trim().lowercase().replace(" ", "").replace("_", "")
    return when (normalized) {
      "latest" -> "Latest"
      "hottest" -> "Hottest"
      "rating" -> "Rating"
      "foryou" -> "ForYou"
      else -> null
    }
  }

  private fun isAllOption(option: BffFilterVal?): Boolean {
    val name = option?.name.orEmpty().trim()
    val id = option?.id.orEmpty().trim()
    // The check compares the trimmed name or id, ignoring case; a null option is never treated as
    // "all".
    return name.equals("all", ignoreCase = true) || id.equals("all", ignoreCase = true)
  }

  companion object {
    private const val TV_TAG = "ContentListViewModel"
  }
}
