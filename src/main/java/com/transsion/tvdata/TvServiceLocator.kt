/*
 * Builds the app's network service interfaces, repositories and local database on first use, hands
 * the same instance back on every later call, and also fronts the in-memory VIP flag. Each service
 * and repository accessor reads a lazy property whose initializer calls the matching resolve or
 * create function. Resolve functions ask the ServiceGenerator singleton for a service interface,
 * and create functions wrap such a service, another repository or a DAO from TvDatabase.
 * init(context) must run before anything touches the database, because createDatabase calls
 * getAppContext, which throws until init has stored a context. VIP state flows from VipApi through
 * refreshVipStateFromServer into VipState and VipStorage, and isVip and observeVip read it back.
 */
package com.transsion.tvdata

import android.content.Context
import api.ApiService
import api.AuthService
import api.CacheService
import api.ConfigService
import api.HistoryService
import api.ProfileService
import api.SettingOption
import api.SubtitleState
import api.UserService
import com.transsion.tvdata.cache.HomeDataManager
import com.transsion.tvdata.db.TvDatabase
import kotlinx.coroutines.flow.StateFlow
import network.ServiceGenerator
import repository.AudioLanguageManager
import repository.AudioLanguageRepository
import repository.CacheRepository
import repository.CacheRepositoryImpl
import repository.CollectionDataSource
import repository.CollectionRepository
import repository.EpisodeDataSource
import repository.EpisodeRepository
import repository.HistoryRepository
import repository.PlayerRepository
import repository.PlayerRepositoryImpl
import repository.ProfileRepository
import repository.ProfileRepositoryImpl
import repository.ResolutionDataSource
import repository.ResolutionRepository
import repository.SearchApi
import repository.SearchRepository
import repository.ShareRepository
import repository.ShareRepositoryImpl
import repository.SubtitleManager
import repository.SubtitleManagerImpl
import repository.SubtitleRepository
import repository.SubtitleRepositoryImpl
import repository.VipApi
import repository.VipApiImpl
import storage.VipStorage

object TvServiceLocator {
    /**
     * Set by init and null until then; getAppContext turns that null into an
     * IllegalStateException.
     */
    private var appContext: Context? = null

    @get:JvmName("lazyDatabase")
    private val database by lazy { createDatabase() }
    /**
     * Kotlin's default lazy is synchronized, so each initializer runs at most once even with
     * concurrent callers. If an initializer throws, nothing is cached and the next access runs it
     * again, so a database access that failed before init can succeed after it.
     */
    private val settingOptionProvider by lazy { resolveSettingOption() }
    private val userServiceProvider by lazy { resolveUserService() }
    private val authServiceProvider by lazy { resolveAuthService() }
    private val historyServiceProvider by lazy { resolveHistoryService() }
    private val profileServiceProvider by lazy { resolveProfileService() }
    private val cacheServiceProvider by lazy { resolveCacheService() }
    private val configServiceProvider by lazy { resolveConfigService() }
    private val subtitleStateProvider by lazy { resolveSubtitleState() }
    private val apiServiceProvider by lazy { resolveApiService() }
    private val shareRepositoryProvider by lazy { createShareRepository() }
    private val audioLanguageProvider by lazy { createAudioLanguageManager() }
    private val resolutionProvider by lazy { createResolutionDataSource() }
    private val searchProvider by lazy { createSearchRepository() }
    private val profileRepositoryProvider by lazy { createProfileRepository() }
    private val playerRepositoryProvider by lazy { createPlayerRepository() }
    private val episodeProvider by lazy { createEpisodeDataSource() }
    private val vipApiProvider by lazy { createVipApi() }
    private val subtitleManagerProvider by lazy { createSubtitleManager() }
    private val subtitleRepositoryProvider by lazy { createSubtitleRepository() }
    private val collectionProvider by lazy { createCollectionDataSource() }
    private val cacheRepositoryProvider by lazy { createCacheRepository() }
    private val homeDataManagerProvider by lazy { createHomeDataManager() }

    /**
     * Calling a create function directly constructs a fresh object every time and skips the lazy
     * cache; only the get accessors and the alias properties share one instance.
     */
    fun createCollectionDataSource(): CollectionDataSource {
        // Reads the database, so this repository fails before init(context) has run.
        return CollectionDataSource(getDatabase().collectionDao())
    }

    fun createHomeDataManager(): HomeDataManager {
        // First access builds a chain: the audio-language repository, and through it the
        // UserService, are created before the HomeDataManager if they do not exist yet.
        return HomeDataManager(getAudioLanguageRepository())
    }

    // Service interfaces are created by the shared network client
    fun resolveConfigService(): ConfigService {
        return ServiceGenerator.getInstance().create(ConfigService::class.java)
    }

    fun createEpisodeDataSource(): EpisodeDataSource {
        return EpisodeDataSource(getConfigService())
    }

    fun resolveAuthService(): AuthService {
        return ServiceGenerator.getInstance().create(AuthService::class.java)
    }

    fun createResolutionDataSource(): ResolutionDataSource {
        return ResolutionDataSource(getAuthService())
    }

    fun resolveUserService(): UserService {
        return ServiceGenerator.getInstance().create(UserService::class.java)
    }

    fun createAudioLanguageManager(): AudioLanguageManager {
        return AudioLanguageManager(getUserService())
    }

    fun resolveHistoryService(): HistoryService {
        return ServiceGenerator.getInstance().create(HistoryService::class.java)
    }

    fun createSearchRepository(): SearchRepository {
        return SearchRepository(getHistoryService())
    }

    fun resolveCacheService(): CacheService {
        return ServiceGenerator.getInstance().create(CacheService::class.java)
    }

    /**
     * Returns the concrete Impl, while getPlayerRepository exposes it only as PlayerRepository;
     * several other create/get pairs follow the same split.
     */
    fun createPlayerRepository(): PlayerRepositoryImpl {
        return PlayerRepositoryImpl(getCacheService())
    }

    fun createSubtitleRepository(): SubtitleRepositoryImpl {
        // Shares the one cached UserService with AudioLanguageManager.
        return SubtitleRepositoryImpl(getUserService())
    }

    fun resolveProfileService(): ProfileService {
        return ServiceGenerator.getInstance().create(ProfileService::class.java)
    }

    fun createProfileRepository(): ProfileRepositoryImpl {
        return ProfileRepositoryImpl(getProfileService())
    }

    fun resolveSettingOption(): SettingOption {
        return ServiceGenerator.getInstance().create(SettingOption::class.java)
    }

    fun createShareRepository(): ShareRepositoryImpl {
        return ShareRepositoryImpl(getSettingOption())
    }

    fun resolveApiService(): ApiService {
        return ServiceGenerator.getInstance().create(ApiService::class.java)
    }

    fun createSubtitleManager(): SubtitleManagerImpl {
        return SubtitleManagerImpl(getApiService())
    }

    fun resolveSubtitleState(): SubtitleState {
        return ServiceGenerator.getInstance().create(SubtitleState::class.java)
    }

    fun createVipApi(): VipApiImpl {
        return VipApiImpl(getSubtitleState())
    }

    fun createCacheRepository(): CacheRepositoryImpl {
        // Shares the database with the collection and history repositories, so all three need init
        // first.
        return CacheRepositoryImpl(getDatabase().cacheDao())
    }

    fun createDatabase(): TvDatabase {
        return TvDatabase.getInstance(getAppContext())
    }

    fun getDatabase(): TvDatabase {
        return database
    }

    fun getCollectionRepository(): CollectionRepository {
        return collectionProvider
    }

    fun getHomeDataManager(): HomeDataManager {
        return homeDataManagerProvider
    }

    fun getConfigService(): ConfigService {
        return configServiceProvider
    }

    fun getEpisodeRepository(): EpisodeRepository {
        return episodeProvider
    }

    fun getAuthService(): AuthService {
        return authServiceProvider
    }

    fun getResolutionRepository(): ResolutionRepository {
        return resolutionProvider
    }

    fun getUserService(): UserService {
        return userServiceProvider
    }

    fun getAudioLanguageRepository(): AudioLanguageRepository {
        return audioLanguageProvider
    }

    fun getHistoryService(): HistoryService {
        return historyServiceProvider
    }

    fun getSearchApi(): SearchApi {
        return searchProvider
    }

    fun getCacheService(): CacheService {
        return cacheServiceProvider
    }

    fun getPlayerRepository(): PlayerRepository {
        return playerRepositoryProvider
    }

    fun getSubtitleRepository(): SubtitleRepository {
        return subtitleRepositoryProvider
    }

    fun getProfileService(): ProfileService {
        return profileServiceProvider
    }

    fun getProfileRepository(): ProfileRepository {
        return profileRepositoryProvider
    }

    fun getSettingOption(): SettingOption {
        return settingOptionProvider
    }

    fun getShareRepository(): ShareRepository {
        return shareRepositoryProvider
    }

    fun getApiService(): ApiService {
        return apiServiceProvider
    }

    fun getSubtitleManager(): SubtitleManager {
        return subtitleManagerProvider
    }

    fun getSubtitleState(): SubtitleState {
        return subtitleStateProvider
    }

    fun getVipApi(): VipApi {
        return vipApiProvider
    }

    fun init(context: Context) {
        // Stores the application context rather than the one passed in, so an Activity passed here
        // is not held for the life of the process. Calling init again replaces the stored context,
        // but a database that is already built is not rebuilt.
        appContext = context.applicationContext
    }

    fun isVip(): Boolean {
        // Reads only the in-memory flag, which starts false until refreshVipStateFromServer or
        // setVipState writes it; this object never loads VipStorage back into it.
        return VipState.isVip()
    }

    fun observeVip(): StateFlow<Boolean> = VipState.asFlow()

    suspend fun refreshVipStateFromServer(): Boolean {
        // runCatching turns any thrown error into null, so a failed call and a null response both
        // return false and leave the VIP state untouched.
        val resp = runCatching { getVipApi().getVipUserInfo() }.getOrNull() ?: return false
        // Returns true when the state was written, not when the user is VIP. A successful response
        // whose data reports isVip() false stores false in both places and still returns true.
        return if (resp.isSuccess() && resp.data != null) {
            val vip = resp.data?.isVip() == true
            VipState.setVip(vip)
            // Persists the flag as well, unlike setVipState, which only updates VipState.
            VipStorage.setVip(vip)
            true
        } else {
            false
        }
    }

    fun getAppContext(): Context {
        return appContext
            ?: throw IllegalStateException(
                "TvServiceLocator \u672a\u521d\u59cb\u5316\uff0c\u8bf7\u5728 Application.onCreate() \u4e2d\u8c03\u7528 TvServiceLocator.init(this)"
            )
    }

    fun setVipState(isVip: Boolean) {
        VipState.setVip(isVip)
    }

    fun getCacheRepository(): CacheRepository {
        return cacheRepositoryProvider
    }

    // The names the screens use for the repositories above.
    private val historyProvider by lazy { HistoryRepository(getDatabase().historyDao()) }
    /**
     * historyProvider builds HistoryRepository from the history DAO, so these history accessors
     * also need init first; each alias here returns the same cached instance as its get
     * counterpart.
     */
    val historyRepository: HistoryRepository get() = historyProvider
    fun historyRepository(): HistoryRepository = historyProvider
    fun getSubjectRepository(): HistoryRepository = historyProvider
    fun getSeasonRepository(): CollectionRepository = collectionProvider
    @get:JvmName("collectionRepositoryProperty")
    val collectionRepository: CollectionRepository get() = collectionProvider
    @get:JvmName("homeDataManagerProperty")
    val homeDataManager: HomeDataManager get() = homeDataManagerProvider
    val current: EpisodeRepository get() = episodeProvider
    fun getTabService(): EpisodeRepository = episodeProvider
    val searchRepository: SearchApi get() = searchProvider
    @get:JvmName("searchApiProperty")
    val searchApi: SearchApi get() = searchProvider
    fun getSportRepository(): ShareRepository = shareRepositoryProvider
    @get:JvmName("sportRepositoryProperty")
    val sportRepository: ShareRepository get() = shareRepositoryProvider
    fun getUserInfoApi(): ProfileRepository = profileRepositoryProvider
    fun getVipMigrationApi(): VipApi = vipApiProvider
    fun isCurrentUserVip(): Boolean = isVip()
    fun vipStateFlow(): StateFlow<Boolean> = observeVip()
}
