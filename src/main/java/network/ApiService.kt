package network

import com.nortazo.booster.api.BarcodeSignInRequest
import com.nortazo.booster.home.barcode.RemoteBarcodeSignInStatus
import kotlinx.serialization.json.JsonObject
import response.ApiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** Every backend call the app makes; each answer comes in the server's [ApiResponse] envelope. */
interface ApiService {
    @POST("barcode/status")
    fun getBarcodeSignInStatus(@Body request: BarcodeSignInRequest): Call<ApiResponse<RemoteBarcodeSignInStatus>>

    // issue 7
    @POST("barcode/create")
    fun createBarcodeSignIn(@Body request: JsonObject): Call<ApiResponse<BarcodeSignInRequest>>

    @POST("barcode/confirm")
    fun confirmBarcodeSignIn(@Body request: BarcodeSignInRequest): Call<ApiResponse<JsonObject>>
}
