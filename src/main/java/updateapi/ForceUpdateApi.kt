/*
 * Declares the Retrofit call that asks the backend for the latest version, and the envelope its
 * answer is parsed into.
 */
package updateapi

import androidx.annotation.Keep
import com.transsion.version.update.RemoteVersionInfo
import retrofit2.http.GET
import retrofit2.http.Query

/** The backend's version check: [app] names the app, [versionCode] is the running version. */
interface ForceUpdateApi {
    /**
     * Resolved against Retrofit's base URL, sent as
     * tv/version?app=<app>&versionCode=<versionCode>; the version code is sent as a String.
     */
    @GET("tv/version")
    suspend fun getRemoteVersionInfo(@Query("app") app: String, @Query("versionCode") versionCode: String): RemoteVersionResp
}

/** The version answer; its code is a string, "0" on success. */
@Keep
data class RemoteVersionResp(val code: String? = null, val message: String? = null, val data: RemoteVersionInfo? = null)
