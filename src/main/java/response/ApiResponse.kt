package response

import kotlinx.serialization.Serializable
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.awaitResponse

/** The server's envelope: code 0 with data, or another code with the message to show. */
@Serializable
class ApiResponse<T>(val code: Int = 0, val msg: String? = null, val data: T? = null)

/** The server's refusal: its code and message. */
class ServerError(val code: Int, message: String?) : Exception(message)

/** Runs the call; an HTTP error, an unreadable body or the server's error answer become a failure. */
suspend fun <T> Call<ApiResponse<T>>.unwrap(): Result<T> = runCatching {
    val response = awaitResponse()
    if (!response.isSuccessful) throw HttpException(response)
    val body = response.body() ?: throw ServerError(-1, "empty answer")
    if (body.code != 0) throw ServerError(body.code, body.msg)
    body.data ?: throw ServerError(body.code, "no data")
}
