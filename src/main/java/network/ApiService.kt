/*
 * Declares the backend as a Retrofit interface where every endpoint is a POST with a body and
 * returns a Call of the ApiResponse envelope. Nothing runs here: network.Api builds the
 * implementation against its chosen base URL, and callers execute and unwrap the calls through
 * response.unwrap. Paths are relative to that base URL. Endpoints with nothing to send still take
 * a JsonObject, and the callers shown here pass an empty one.
 */
package network

import com.nortazo.booster.api.BarcodeSignInRequest
import com.nortazo.booster.api.SetPasswordRequest
import com.nortazo.booster.api.EmailSignInRequest
import com.nortazo.booster.api.EmailVerifyCodeRequest
import com.nortazo.booster.api.MobileSignInRequest
import com.nortazo.booster.api.UsernameSignInRequest
import com.nortazo.booster.api.VerifyCodeRequest
import com.nortazo.booster.login.RemoteVerifyCodeInfo
import com.nortazo.booster.api.SignInRequest
import com.nortazo.booster.config.RemoteClientConfig
import com.nortazo.booster.config.RemoteClientRouteConfig
import com.nortazo.booster.data.authentication.Provider
import com.nortazo.booster.data.user.ProfileData
import com.nortazo.booster.home.barcode.RemoteSignInResult
import com.nortazo.booster.data.user.RemoteGeoLocation
import com.nortazo.booster.home.barcode.RemoteBarcodeSignInStatus
import com.nortazo.booster.api.RedeemRequest
import com.nortazo.booster.mine.bulletin.RemoteAnnouncement
import com.nortazo.booster.mine.promo.Info
import com.nortazo.booster.mine.promo.PromotionsList
import com.nortazo.booster.mine.promo.RedeemResponse
import com.nortazo.booster.mine.promo.Reward
import com.nortazo.booster.mine.promo.RewardHistory
import kotlinx.serialization.json.JsonObject
import response.ApiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Every backend call the app makes; each answer comes in the server's [ApiResponse] envelope. */
interface ApiService {
    /**
     * Polls a barcode sign-in, sending the same BarcodeSignInRequest that barcode/create returned.
     */
    @POST("barcode/status")
    fun getBarcodeSignInStatus(@Body request: BarcodeSignInRequest): Call<ApiResponse<RemoteBarcodeSignInStatus>>

    /**
     * AuthRepository.fetchProviders calls this with an empty body.
     */
    @POST("auth/providers")
    fun getProviders(@Body request: JsonObject): Call<ApiResponse<List<Provider>>>

    /**
     * AuthRepository.signIn calls this. It yields the same RemoteSignInResult type as the mobile,
     * email and username sign-ins.
     */
    @POST("auth/sign-in")
    fun signIn(@Body request: SignInRequest): Call<ApiResponse<RemoteSignInResult>>

    @POST("user/profile")
    fun getProfile(@Body request: JsonObject): Call<ApiResponse<ProfileData>>

    /**
     * The client config names the version that config/routes is then asked for.
     */
    @POST("config/client")
    fun getClientConfig(@Body request: JsonObject): Call<ApiResponse<RemoteClientConfig>>

    /** The route config of the version the client config names: {"version": n}. */
    @POST("config/routes")
    fun getRouteConfig(@Body request: JsonObject): Call<ApiResponse<RemoteClientRouteConfig>>

    @POST("bulletin/list")
    fun getAnnouncements(@Body request: JsonObject): Call<ApiResponse<List<RemoteAnnouncement>>>

    /**
     * The list of promotions, while promo/rewards below lists the rewards themselves.
     */
    @POST("promo/list")
    fun getPromotions(@Body request: JsonObject): Call<ApiResponse<PromotionsList>>

    @POST("promo/rewards")
    fun getRewards(@Body request: JsonObject): Call<ApiResponse<List<Reward>>>

    /** The points balance. */
    @POST("promo/info")
    fun getPromoInfo(@Body request: JsonObject): Call<ApiResponse<Info>>

    @POST("promo/history")
    fun getRewardHistory(@Body request: JsonObject): Call<ApiResponse<RewardHistory>>

    /**
     * The redeem result comes back typed, unlike the other promo answers that are plain
     * JsonObjects.
     */
    @POST("promo/redeem")
    fun redeem(@Body request: RedeemRequest): Call<ApiResponse<RedeemResponse>>

    /** The user's link to a promotion: {"uuid": ...} gives {"url": ...}. */
    @POST("promo/link")
    fun getPromoLink(@Body request: JsonObject): Call<ApiResponse<JsonObject>>

    /**
     * Lists the server groups whose ids go into the connect path below.
     */
    @POST("servers/groups")
    fun getServerGroups(@Body request: JsonObject): Call<ApiResponse<List<com.nortazo.booster.home.region.RemoteServerGroup>>>

    /**
     * The group id fills the {group} path segment, so group 3 posts to servers/3/connect.
     */
    @POST("servers/{group}/connect")
    fun connect(
        @retrofit2.http.Path("group") group: Int,
        @Body request: com.nortazo.booster.api.ConnectRequest,
    ): Call<ApiResponse<com.nortazo.booster.vpn.RemoteConnection>>

    /**
     * HomeViewModel.refresh calls this with an empty body and stores a successful answer in
     * StatusCenter.status.
     */
    @POST("user/location")
    fun getLocation(@Body request: JsonObject): Call<ApiResponse<RemoteGeoLocation>>

    /**
     * The answer is an untyped JsonObject, so callers only see success or failure unless they read
     * keys themselves.
     */
    @POST("user/password")
    fun setPassword(@Body request: SetPasswordRequest): Call<ApiResponse<JsonObject>>

    /**
     * Starts a barcode sign-in. The BarcodeSignInRequest it returns is what barcode/status and
     * barcode/confirm take.
     */
    @POST("barcode/create")
    fun createBarcodeSignIn(@Body request: JsonObject): Call<ApiResponse<BarcodeSignInRequest>>

    /**
     * Confirms the barcode sign-in named by that same request, with an untyped answer.
     */
    @POST("barcode/confirm")
    fun confirmBarcodeSignIn(@Body request: BarcodeSignInRequest): Call<ApiResponse<JsonObject>>

    /**
     * Sends a code to a phone number before auth/mobile/sign-in, which takes the number and that
     * code.
     */
    @POST("auth/mobile/code")
    fun sendMobileCode(@Body request: VerifyCodeRequest): Call<ApiResponse<RemoteVerifyCodeInfo>>

    @POST("auth/mobile/sign-in")
    fun mobileSignIn(@Body request: MobileSignInRequest): Call<ApiResponse<RemoteSignInResult>>

    /**
     * The email counterpart of the mobile code step, returning the same RemoteVerifyCodeInfo.
     */
    @POST("auth/email/code")
    fun sendEmailCode(@Body request: EmailVerifyCodeRequest): Call<ApiResponse<RemoteVerifyCodeInfo>>

    @POST("auth/email/sign-in")
    fun emailSignIn(@Body request: EmailSignInRequest): Call<ApiResponse<RemoteSignInResult>>

    /**
     * Signs in by username; no code step precedes it.
     */
    @POST("auth/username/sign-in")
    fun usernameSignIn(@Body request: UsernameSignInRequest): Call<ApiResponse<RemoteSignInResult>>

    /**
     * SubUsdtPayCoroutine polls this every 2 seconds until the order's status is Status.One.
     */
    @POST("subscribe/check")
    fun checkSubscription(@Body request: com.nortazo.booster.api.SubscribeCheckRequest): Call<ApiResponse<com.nortazo.booster.sub.data.PaymentResponse>>

    @POST("config/release")
    fun getAppRelease(@Body request: JsonObject): Call<ApiResponse<com.nortazo.booster.config.RemoteAppRelease>>
}
