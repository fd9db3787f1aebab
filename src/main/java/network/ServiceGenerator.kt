/*
 * Lazily builds one Retrofit instance and creates API service proxies from it. The base URL is
 * fixed for the process by the first getInstance, so changing the property afterwards has no
 * effect.
 */
package network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The shared network client: one Retrofit (OkHttp + Gson) on the backend's base URL. The base URL is
 * the system property [BASE_URL_PROPERTY], read when the client is first built; by default it points
 * at this machine.
 */
class ServiceGenerator private constructor(baseUrl: String) {
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> create(service: Class<T>): T = retrofit.create(service)

    companion object {
        const val BASE_URL_PROPERTY = "tv.api.baseUrl"
        const val DEFAULT_BASE_URL = "http://127.0.0.1:8090/"

        @Volatile
        private var instance: ServiceGenerator? = null

        @JvmStatic
        fun getInstance(): ServiceGenerator =
            instance ?: synchronized(this) {
                instance ?: ServiceGenerator(
                    System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).let { if (it.endsWith("/")) it else "$it/" }
                ).also { instance = it }
            }
    }
}
