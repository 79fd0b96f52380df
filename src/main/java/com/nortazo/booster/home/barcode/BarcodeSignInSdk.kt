package com.nortazo.booster.home.barcode

import android.app.Activity
import android.widget.ProgressBar
import androidx.annotation.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nortazo.booster.R
import com.nortazo.booster.api.BarcodeSignInRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import network.Api
import response.ServerError
import response.unwrap

/** What a sign-in status is asked for. */
sealed class SignInToken {
    class Barcode(val uuid: String) : SignInToken()
}

/** A request that did not give the answer the screen needs. */
class NetworkException : Exception()

/**
 * The backend calls of the confirming device. With returnExceptions a failure is thrown to the
 * caller; without, it is reported on [context] (when given) and ends the calling coroutine.
 */
class SignInSdk {
    suspend fun loadSignInStatus(
        token: SignInToken,
        context: Activity? = null,
        returnExceptions: Boolean = false
    ): RemoteBarcodeSignInStatus = when (token) {
        is SignInToken.Barcode -> Api.service.getBarcodeSignInStatus(BarcodeSignInRequest(token.uuid))
    }.unwrap().handle(context, returnExceptions)

    /** Confirms the code [uuid], signing its device in as this account. */
    suspend fun barcodeSignIn(uuid: String, returnExceptions: Boolean = false): Boolean =
        Api.service.confirmBarcodeSignIn(BarcodeSignInRequest(uuid)).unwrap().map { true }
            .recover { if (returnExceptions) throw it else false }.getOrThrow()

    private suspend fun <T> Result<T>.handle(context: Activity?, returnExceptions: Boolean): T =
        getOrElse { error ->
            if (returnExceptions) throw error
            context?.let { withContext(Dispatchers.Main) { error.report(it, NetworkException(), R.string.commonOK, R.string.commonError) } }
            throw CancellationException(error.message)
        }
}

val sdk = SignInSdk()

/** Runs [block] under a loading dialog; cancelling the dialog cancels it and gives [returnOnCancel]. */
suspend fun <T> Activity.withLoadingDialog(returnOnCancel: T, block: suspend () -> T): T = coroutineScope {
    val work = async { block() }
    val dialog = MaterialAlertDialogBuilder(this@withLoadingDialog).setView(ProgressBar(this@withLoadingDialog))
        .setOnCancelListener { work.cancel() }.show()
    try {
        work.await()
    } catch (e: CancellationException) {
        if (!work.isCancelled || !isActive) throw e
        returnOnCancel
    } finally {
        dialog.dismiss()
    }
}

/** Shows this error: the server's own message, else [fallback]'s, else a network error. */
fun Throwable.report(activity: Activity, fallback: Throwable, @StringRes retryText: Int, @StringRes titleText: Int) {
    if (activity.isFinishing) return
    MaterialAlertDialogBuilder(activity)
        .setTitle(titleText)
        .setMessage((this as? ServerError)?.message ?: fallback.message ?: activity.getString(R.string.barcodeErrorNetwork))
        .setPositiveButton(retryText, null)
        .show()
}
