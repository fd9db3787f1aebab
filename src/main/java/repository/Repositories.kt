/*
 * Defines the repository interfaces that TvServiceLocator hands out, each paired with an
 * implementation over one backend service. Every implementation forwards each call unchanged to
 * its service method and returns that method's BffBaseResp. There is no caching, retrying or error
 * handling at this layer: anything the service throws reaches the caller, and the caller must read
 * the response's own status. The interfaces give view models a small surface per feature, so tests
 * can swap an implementation for a fake.
 */
package repository

import api.ApiService
import api.AuthService
import api.CacheService
import api.ConfigService
import api.HistoryService
import api.ProfileService
import api.SettingOption
import api.SubtitleState
import api.UserService
import com.transsion.tvdata.bean.BffBaseResp
import com.transsion.tvdata.bean.BffCaptionsData
import com.transsion.tvdata.bean.BffCreateVipOrderData
import com.transsion.tvdata.bean.BffDetailRecData
import com.transsion.tvdata.bean.BffDubInfoData
import com.transsion.tvdata.bean.BffFilterItemsData
import com.transsion.tvdata.bean.BffOperatingListData
import com.transsion.tvdata.bean.BffOrderStatusData
import com.transsion.tvdata.bean.BffPlayInfoData
import com.transsion.tvdata.bean.BffSearchRankData
import com.transsion.tvdata.bean.BffSearchResultData
import com.transsion.tvdata.bean.BffSearchSuggestData
import com.transsion.tvdata.bean.BffSeasonInfoData
import com.transsion.tvdata.bean.BffSportAggregateData
import com.transsion.tvdata.bean.BffSportDetailData
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvdata.bean.BffSubjectListData
import com.transsion.tvdata.bean.BffSubjectResourceData
import com.transsion.tvdata.bean.BffTabListData
import com.transsion.tvdata.bean.BffUserInfoData
import com.transsion.tvdata.bean.BffVipMigrateData
import com.transsion.tvdata.bean.BffVipSkuListData
import com.transsion.tvdata.bean.BffVipUserInfo

// The repositories TvServiceLocator hands out, each over one backend service (api.*).

/** Catalogue: top tabs, filters of a content tab, and titles by filters. */
interface EpisodeRepository {
    /**
     * Fetches the top-level tabs that screens build their tab bar from.
     */
    suspend fun getTabList(): BffBaseResp<BffTabListData>
    /**
     * The tabId is one of the ids returned by getTabList.
     */
    suspend fun fetchFilterItems(tabId: String): BffBaseResp<BffFilterItemsData>
    /**
     * Only channelId, page and size are required; a null filter is passed to the service as null,
     * and the service decides what that means.
     */
    suspend fun fetchFilterList(
        channelId: Int, genreId: String?, country: String?, year: String?, sort: String?,
        searchWord: String?, page: Int, size: Int,
    ): BffBaseResp<BffSubjectListData>
}

/**
 * Forwards every call to ConfigService without changing it.
 */
class EpisodeDataSource(private val service: ConfigService) : EpisodeRepository {
    /**
     * Expression bodies with no declared type take their return type from the ConfigService
     * method, which must match the interface.
     */
    override suspend fun getTabList() = service.getTabList()
    override suspend fun fetchFilterItems(tabId: String) = service.fetchFilterItems(tabId)
    /**
     * The arguments are forwarded in the same order as they are declared; reordering either list
     * would swap filters silently wherever their types match.
     */
    override suspend fun fetchFilterList(
        channelId: Int, genreId: String?, country: String?, year: String?, sort: String?,
        searchWord: String?, page: Int, size: Int,
    ) = service.fetchFilterList(channelId, genreId, country, year, sort, searchWord, page, size)
}

/** Operating rows (banner, subject lists, icons) of a home tab. */
interface AudioLanguageRepository {
    /**
     * Returns the rows of one home tab, keyed by the same tab id as the catalogue.
     */
    suspend fun getOperatingList(tabId: String): BffBaseResp<BffOperatingListData>
}

/**
 * Despite its name, this class only fetches a tab's operating rows from UserService.
 */
class AudioLanguageManager(private val service: UserService) : AudioLanguageRepository {
    /**
     * Forwards to UserService unchanged.
     */
    override suspend fun getOperatingList(tabId: String) = service.getOperatingList(tabId)
}

/** Search: hot words, suggestions by prefix, result pages by subject type. */
interface SearchApi {
    /**
     * Hot search words, with no arguments.
     */
    suspend fun fetchRank(): BffBaseResp<BffSearchRankData>
    /**
     * The limit caps how many suggestions the backend returns for the typed prefix.
     */
    suspend fun fetchSuggest(keyword: String, limit: Int): BffBaseResp<BffSearchSuggestData>
    /**
     * The page is a String cursor here, while the catalogue's filter list takes an Int page
     * number.
     */
    suspend fun search(keyword: String, page: String, pageSize: Int, subjectType: Int): BffBaseResp<BffSearchResultData>
}

/**
 * Forwards all three search calls to HistoryService unchanged.
 */
class SearchRepository(private val service: HistoryService) : SearchApi {
    override suspend fun fetchRank() = service.fetchRank()
    override suspend fun fetchSuggest(keyword: String, limit: Int) = service.fetchSuggest(keyword, limit)
    /**
     * The keyword, cursor, page size and subject type reach the service in the same order.
     */
    override suspend fun search(keyword: String, page: String, pageSize: Int, subjectType: Int) =
        service.search(keyword, page, pageSize, subjectType)
}

/**
 * Detail and play calls of a title (the detail page's repository; it also stands for the
 * DetailRepository, BffRepository, PlayRepository and ResourceRepository names the view model uses).
 */
interface PlayerRepository {
    /**
     * Basic information for the detail page of one title.
     */
    suspend fun fetchSubjectInfo(subjectId: String): BffBaseResp<BffSubjectInfo>
    /**
     * The season list of a series.
     */
    suspend fun fetchSeasons(subjectId: String): BffBaseResp<BffSeasonInfoData>
    /**
     * The season and episode are nullable, so a title without seasons, such as a movie, is
     * requested with nulls.
     */
    suspend fun getPlayInfo(subjectId: String, season: Int?, episode: Int?): BffBaseResp<BffPlayInfoData>
    /**
     * Captions belong to a stream, so the streamId comes from an earlier play-info answer.
     */
    suspend fun fetchCaptions(subjectId: String, streamId: String): BffBaseResp<BffCaptionsData>
    /**
     * Dubbing information for the title.
     */
    suspend fun getDubInfo(subjectId: String): BffBaseResp<BffDubInfoData>
    /**
     * Recommendations under the detail page, paged by a String cursor.
     */
    suspend fun getDetailRec(subjectId: String, page: String, size: Int): BffBaseResp<BffDetailRecData>
    /**
     * Here the page is an Int and a scene string narrows the resource set.
     */
    suspend fun getSubjectResources(subjectId: String, scene: String, page: Int): BffBaseResp<BffSubjectResourceData>
    /**
     * The episode range epFrom to epTo may be null; pagerMode is passed to the service as it is.
     */
    suspend fun fetchSeasonResources(
        subjectId: String, page: String, pageSize: Int, season: Int, epFrom: Int?, epTo: Int?, pagerMode: Int,
    ): BffBaseResp<BffSubjectResourceData>
}

/**
 * Every call is forwarded unchanged to CacheService and returns that service's BffBaseResp.
 */
class PlayerRepositoryImpl(private val service: CacheService) : PlayerRepository {
    override suspend fun fetchSubjectInfo(subjectId: String) = service.fetchSubjectInfo(subjectId)
    override suspend fun fetchSeasons(subjectId: String) = service.fetchSeasons(subjectId)
    /**
     * Null season and episode pass through unchanged.
     */
    override suspend fun getPlayInfo(subjectId: String, season: Int?, episode: Int?) =
        service.getPlayInfo(subjectId, season, episode)
    /**
     * Needs both ids, because captions are looked up per stream.
     */
    override suspend fun fetchCaptions(subjectId: String, streamId: String) = service.fetchCaptions(subjectId, streamId)
    /**
     * Forwarded unchanged.
     */
    override suspend fun getDubInfo(subjectId: String) = service.getDubInfo(subjectId)
    /**
     * Forwarded unchanged.
     */
    override suspend fun getDetailRec(subjectId: String, page: String, size: Int) = service.getDetailRec(subjectId, page, size)
    /**
     * The scene and the Int page pass straight through.
     */
    override suspend fun getSubjectResources(subjectId: String, scene: String, page: Int) =
        service.getSubjectResources(subjectId, scene, page)
    /**
     * The seven arguments are forwarded in their declared order; several are Int and Int?, so a
     * reorder would still compile.
     */
    override suspend fun fetchSeasonResources(
        subjectId: String, page: String, pageSize: Int, season: Int, epFrom: Int?, epTo: Int?, pagerMode: Int,
    ) = service.fetchSeasonResources(subjectId, page, pageSize, season, epFrom, epTo, pagerMode)
}

/** The signed-in user. */
interface ProfileRepository {
    /**
     * The profile of the signed-in user.
     */
    suspend fun fetchUserInfo(): BffBaseResp<BffUserInfoData>
}

/**
 * Forwards to ProfileService.
 */
class ProfileRepositoryImpl(private val service: ProfileService) : ProfileRepository {
    /**
     * Forwarded unchanged.
     */
    override suspend fun fetchUserInfo() = service.fetchUserInfo()
}

/** Sports: the home row and one match (TvServiceLocator.sportRepository). */
interface ShareRepository {
    /**
     * The aggregated sports data behind the home row.
     */
    suspend fun loadSportAggregate(): BffBaseResp<BffSportAggregateData>
    /**
     * One match, by its id.
     */
    suspend fun getSportDetail(matchId: String): BffBaseResp<BffSportDetailData>
}

/**
 * Forwards both sports calls to SettingOption unchanged.
 */
class ShareRepositoryImpl(private val service: SettingOption) : ShareRepository {
    /**
     * Forwarded unchanged.
     */
    override suspend fun loadSportAggregate() = service.loadSportAggregate()
    /**
     * Forwarded unchanged.
     */
    override suspend fun getSportDetail(matchId: String) = service.getSportDetail(matchId)
}

/** VIP: membership, migration of a visitor's VIP time, plans and orders. */
interface VipApi {
    /**
     * The current VIP state of the user.
     */
    suspend fun getVipUserInfo(): BffBaseResp<BffVipUserInfo>
    /**
     * Moves VIP time from the account identified by oldUid to the current account.
     */
    suspend fun migrateVipAssets(oldUid: String): BffBaseResp<BffVipMigrateData>
    /**
     * The plans offered for purchase.
     */
    suspend fun getSkuList(): BffBaseResp<BffVipSkuListData>
    /**
     * Creates an order for one sku and returns the data that later status polls use.
     */
    suspend fun createOrder(skuId: String): BffBaseResp<BffCreateVipOrderData>
    /**
     * One status check per call; this layer does no polling loop of its own.
     */
    suspend fun pollingOrderStatus(tradingOrderId: String): BffBaseResp<BffOrderStatusData>
}

/**
 * All five VIP calls go to SubtitleState unchanged.
 */
class VipApiImpl(private val service: SubtitleState) : VipApi {
    /**
     * Forwarded unchanged.
     */
    override suspend fun getVipUserInfo() = service.getVipUserInfo()
    /**
     * Forwarded unchanged.
     */
    override suspend fun migrateVipAssets(oldUid: String) = service.migrateVipAssets(oldUid)
    /**
     * Forwarded unchanged.
     */
    override suspend fun getSkuList() = service.getSkuList()
    /**
     * Forwarded unchanged.
     */
    override suspend fun createOrder(skuId: String) = service.createOrder(skuId)
    /**
     * Forwarded unchanged.
     */
    override suspend fun pollingOrderStatus(tradingOrderId: String) = service.pollingOrderStatus(tradingOrderId)
}

/** Nothing in the app calls these yet; they hold their service for the calls to come. */
interface ResolutionRepository
/**
 * Holds an AuthService and exposes no methods.
 */
class ResolutionDataSource(private val service: AuthService) : ResolutionRepository
interface SubtitleRepository
/**
 * Holds a UserService and exposes no methods.
 */
class SubtitleRepositoryImpl(private val service: UserService) : SubtitleRepository
interface SubtitleManager
/**
 * Holds an ApiService and exposes no methods.
 */
class SubtitleManagerImpl(private val service: ApiService) : SubtitleManager
