package network

import account.SignInCache
import appcontext.AppContext
import com.nortazo.booster.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import prefs.AppPreferences
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The backend client. The base URL is the "apiBaseUrl" preference, else the `api_base_url`
 * resource; the service is rebuilt when it changes. Calls carry the stored sign-in token.
 */
object Api {
    private var builtFor: String? = null
    private var built: ApiService? = null

    val service: ApiService
        @Synchronized get() {
            val base = AppPreferences.get().getString("apiBaseUrl", null)
                ?: AppContext.get().getString(R.string.api_base_url)
            built?.takeIf { builtFor == base }?.let { return it }
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder()
                SignInCache.token()?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }.build()
            return Retrofit.Builder().baseUrl(base).client(client)
                .addConverterFactory(AppJson.asConverterFactory("application/json".toMediaType()))
                .build().create(ApiService::class.java)
                .also { built = it; builtFor = base }
        }
}
