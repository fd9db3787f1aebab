package updateapi

import com.transsion.version.update.RemoteVersionInfo
import retrofit2.http.GET
import retrofit2.http.Query

/** The app-version call of the update check (ForceUpdateManager): code "0" with data is an answer. */
interface ForceUpdateApi {
    @GET("tv/app/version")
    suspend fun getRemoteVersionInfo(@Query("app") app: String, @Query("channel") channel: String): ForceUpdateResp
}

/** The version answer; its code is a string, unlike the BFF's BffBaseResp. */
data class ForceUpdateResp(val code: String? = null, val data: RemoteVersionInfo? = null)
