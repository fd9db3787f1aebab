/*
 * Declares the backend endpoints as Retrofit interfaces whose suspend functions are called from
 * coroutines and return the parsed response wrapper. The Retrofit instance that creates them
 * supplies the base URL the relative paths resolve against and the converter for each response
 * type. Parameters become query strings, or form fields for the two POST calls; nullable ones are
 * optional.
 */
package api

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
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

// The backend ("BFF") calls, one Retrofit interface per group. Every answer is a BffBaseResp.

/** Catalogue: top tabs, the filters of a content tab, and titles by filters. */
interface ConfigService {
    @GET("tv/tabs")
    suspend fun getTabList(): BffBaseResp<BffTabListData>

    @GET("tv/filter/items")
    suspend fun fetchFilterItems(@Query("tabId") tabId: String): BffBaseResp<BffFilterItemsData>

    /**
     * Retrofit leaves null query values out of the URL, so only the filters that are set reach the
     * server; searchWord goes out as keyword and size as perPage.
     */
    @GET("tv/filter/list")
    suspend fun fetchFilterList(
        @Query("channelId") channelId: Int,
        @Query("genre") genreId: String?,
        @Query("country") country: String?,
        @Query("year") year: String?,
        @Query("sort") sort: String?,
        @Query("keyword") searchWord: String?,
        @Query("page") page: Int,
        @Query("perPage") size: Int,
    ): BffBaseResp<BffSubjectListData>
}

/** Operating rows of a home tab. */
interface UserService {
    @GET("tv/operating")
    suspend fun getOperatingList(@Query("tabId") tabId: String): BffBaseResp<BffOperatingListData>
}

/** Search: hot words, suggestions, results. */
interface HistoryService {
    @GET("tv/search/rank")
    suspend fun fetchRank(): BffBaseResp<BffSearchRankData>

    @GET("tv/search/suggest")
    suspend fun fetchSuggest(@Query("keyword") keyword: String, @Query("limit") limit: Int): BffBaseResp<BffSearchSuggestData>

    /**
     * page is a String here, while fetchFilterList takes an Int; either way it reaches the URL as
     * text.
     */
    @GET("tv/search")
    suspend fun search(
        @Query("keyword") keyword: String,
        @Query("page") page: String,
        @Query("perPage") pageSize: Int,
        @Query("subjectType") subjectType: Int,
    ): BffBaseResp<BffSearchResultData>
}

/** Detail and play: a title, its seasons, episodes, streams, captions, dubs and recommendations. */
interface CacheService {
    @GET("tv/subject")
    suspend fun fetchSubjectInfo(@Query("subjectId") subjectId: String): BffBaseResp<BffSubjectInfo>

    @GET("tv/subject/seasons")
    suspend fun fetchSeasons(@Query("subjectId") subjectId: String): BffBaseResp<BffSeasonInfoData>

    /**
     * A null season or episode is omitted, so getPlayInfo("42", null, null) sends only
     * subjectId=42.
     */
    @GET("tv/subject/play-info")
    suspend fun getPlayInfo(
        @Query("subjectId") subjectId: String,
        @Query("se") season: Int?,
        @Query("ep") episode: Int?,
    ): BffBaseResp<BffPlayInfoData>

    /**
     * Both ids are required and sent as given.
     */
    @GET("tv/subject/captions")
    suspend fun fetchCaptions(@Query("subjectId") subjectId: String, @Query("streamId") streamId: String): BffBaseResp<BffCaptionsData>

    @GET("tv/subject/dubs")
    suspend fun getDubInfo(@Query("subjectId") subjectId: String): BffBaseResp<BffDubInfoData>

    /**
     * Paged like search: page as text, size sent as perPage.
     */
    @GET("tv/subject/rec")
    suspend fun getDetailRec(
        @Query("subjectId") subjectId: String,
        @Query("page") page: String,
        @Query("perPage") size: Int,
    ): BffBaseResp<BffDetailRecData>

    /**
     * Unlike fetchSeasonResources, page is an Int and no page size is sent.
     */
    @GET("tv/subject/resources")
    suspend fun getSubjectResources(
        @Query("subjectId") subjectId: String,
        @Query("scene") scene: String,
        @Query("page") page: Int,
    ): BffBaseResp<BffSubjectResourceData>

    /**
     * epFrom and epTo are omitted when null, leaving the season's resources paged only by page and
     * pageSize.
     */
    @GET("tv/subject/season-resources")
    suspend fun fetchSeasonResources(
        @Query("subjectId") subjectId: String,
        @Query("page") page: String,
        @Query("perPage") pageSize: Int,
        @Query("se") season: Int,
        @Query("epFrom") epFrom: Int?,
        @Query("epTo") epTo: Int?,
        @Query("pagerMode") pagerMode: Int,
    ): BffBaseResp<BffSubjectResourceData>
}

/** The signed-in user (a visitor until a sign-in). */
interface ProfileService {
    @GET("tv/user/info")
    suspend fun fetchUserInfo(): BffBaseResp<BffUserInfoData>
}

/** Sports: the home row and one match. */
interface SettingOption {
    @GET("tv/sport/aggregate")
    suspend fun loadSportAggregate(): BffBaseResp<BffSportAggregateData>

    @GET("tv/sport/detail")
    suspend fun getSportDetail(@Query("matchId") matchId: String): BffBaseResp<BffSportDetailData>
}

/** VIP: membership, plans, orders (they stay unpaid until the payment side marks one paid). */
interface SubtitleState {
    @GET("tv/vip/user")
    suspend fun getVipUserInfo(): BffBaseResp<BffVipUserInfo>

    @FormUrlEncoded
    @POST("tv/vip/migrate")
    suspend fun migrateVipAssets(@Field("oldUid") oldUid: String): BffBaseResp<BffVipMigrateData>

    @GET("tv/vip/skus")
    suspend fun getSkuList(): BffBaseResp<BffVipSkuListData>

    /**
     * Same form encoding, with skuId as the single field.
     */
    @FormUrlEncoded
    @POST("tv/vip/order")
    suspend fun createOrder(@Field("skuId") skuId: String): BffBaseResp<BffCreateVipOrderData>

    /**
     * A single GET per call; repeating the status check is up to the caller.
     */
    @GET("tv/vip/order/status")
    suspend fun pollingOrderStatus(@Query("tradingOrderId") tradingOrderId: String): BffBaseResp<BffOrderStatusData>
}

/** Sign-in calls; nothing in the app calls one yet. */
interface AuthService

/** General calls; nothing in the app calls one yet. */
interface ApiService
