package network

import com.nortazo.booster.api.BarcodeSignInRequest
import com.nortazo.booster.api.SetPasswordRequest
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

    // issue 12
    @POST("user/password")
    fun setPassword(@Body request: SetPasswordRequest): Call<ApiResponse<JsonObject>>
}
