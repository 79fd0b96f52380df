/*
 * Shows a QR sign-in code and polls its status once per second until the user signs in or the code
 * expires. View model events drive the flow. Ready draws the code and starts the poll loop, and
 * each poll result passes through handleSignInResult. That method emits Waiting, Scanned or Reset
 * back through the same view model, and the collector in onCreate handles them. A Confirmed status
 * stores the sign-in payload and closes the page, while an expired code cancels both jobs and asks
 * the view model to refresh. The other-options button opens the sign-in form as an alternative
 * route.
 */
package com.nortazo.booster.home.barcode

import account.SignInCache
import account.SignInRepository
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.nortazo.booster.api.BarcodeSignInRequest
import com.nortazo.booster.databinding.ActivityBarcodeSignInBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import network.Api
import response.unwrap
import util.launchCollect

/**
 * 扫码登录页：展示二维码，并根据轮询到的登录状态更新界面。
 */
class BarcodeSignInActivity : BaseActivity() {
    private var binding: ActivityBarcodeSignInBinding? = null

    private val viewModel by viewModels<BarcodeSignInViewModel>()

    /**
     * Only a successful sign-in on the form closes this page with RESULT_OK; any other result leaves
     * the code on screen.
     */
    private val signInFormLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            }
        }

    /**
     * pollJob runs the polling loop, and statusJob shows the scanned overlay and hides it when the
     * code expires. currentStatus is the status the running watcher was started for.
     */
    private var pollJob: Job? = null
    private var statusJob: Job? = null
    private var currentStatus: BarcodeSignInStatus? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBarcodeSignInBinding.inflate(layoutInflater).also { setContentView(it.root) }
        with(binding!!) {
            // The toolbar is nullable in the binding; without it no action bar or inset padding is
            // set.
            codeSignInToolbar?.let { toolbar ->
                setSupportActionBar(toolbar)
                applyWindowInsets { insets ->
                    toolbar.updatePadding(top = insets.top)
                }
            }

            codeSignInOtherOptions.setOnClickListener {
                // The sign-in form (login.LoginActivity), told not to send a large screen back here.
                signInFormLauncher.launch(Intent().setClassName(this@BarcodeSignInActivity, "com.nortazo.booster.login.LoginActivity")
                    .putExtra("argSuppressBarcode", true))
            }
        }

        launchCollect(viewModel.events) { event ->
            when (event) {
                is BarcodeUiEvent.Ready -> {
                    binding?.codeSignInCode?.setImageBitmap(BarcodeSignInCode.draw(event.request.uuid))
                    // Cancelling first keeps a repeated Ready event from leaving two loops polling
                    // at once.
                    pollJob?.cancel()
                    pollJob = lifecycleScope.launch {
                        while (isActive) {
                            // If all three attempts fail, fetchStatus has already waited 3 × 700 =
                            // 2100 ms; the null result is ignored and the next try follows after
                            // another 1000 ms.
                            handleSignInResult(fetchStatus(event.request))
                            delay(1000L)
                        }
                    }
                }

                BarcodeUiEvent.Reset -> {
                    // Clearing currentStatus makes the next Waiting or Scanned event start a fresh
                    // watcher.
                    currentStatus = null
                    statusJob?.cancel()
                    pollJob?.cancel()
                }

                is BarcodeUiEvent.Waiting -> handleStatusUpdate(event.status)
                is BarcodeUiEvent.Scanned -> handleStatusUpdate(event.status)
                else -> Unit
            }
        }
    }

    private fun handleStatusUpdate(status: RemoteBarcodeSignInStatus) {
        // A status that repeats on every poll does not restart the timer. For example, with
        // Waiting and 60 seconds left, only the first Waiting starts a watcher, and later Waiting
        // events are skipped while that watcher runs.
        if (currentStatus == status.status && statusJob?.isActive == true) {
            return
        }
        launchStatusWatcher(status)
    }

    /**
     * 最多请求三次，失败后间隔 700 毫秒重试，全部失败时返回 null。
     */
    private suspend fun fetchStatus(request: BarcodeSignInRequest): RemoteBarcodeSignInStatus? {
        repeat(3) {
            // onSuccess is inline, so this return leaves fetchStatus with the first successful
            // status. A failure falls through to the delay, including after the third attempt.
            Api.service.getBarcodeSignInStatus(request).unwrap().onSuccess { return it }
            delay(700L)
        }
        return null
    }

    private fun launchStatusWatcher(status: RemoteBarcodeSignInStatus) {
        val start = SystemClock.uptimeMillis()
        // A missing expireSeconds counts as 0.
        val total = status.expireSeconds ?: 0
        val snapshot = status.status
        currentStatus = snapshot
        statusJob?.cancel()
        statusJob = lifecycleScope.launch(Dispatchers.Main) {
            // 在二维码剩余有效期内显示扫码状态
            binding?.codeSignInCodeOverlay?.isVisible = snapshot.isScanned
            // The wait is the remaining lifetime minus the time already spent. With 30 seconds
            // left and 50 ms gone, it is 29950 ms. A non-positive value, such as 0 seconds,
            // returns at once and hides the overlay immediately.
            delay(total * 1000L - (SystemClock.uptimeMillis() - start))
            binding?.codeSignInCodeOverlay?.isVisible = false
        }
    }

    private suspend fun handleSignInResult(status: RemoteBarcodeSignInStatus?) {
        if (status == null) {
            return
        }
        // A Waiting or Scanned code with at most one second left, or no expiry at all, is treated
        // as Expired. For example, Waiting with expireSeconds 1 gives Expired.
        val resolved = if ((status.status.isWaiting || status.status.isScanned)
            && (status.expireSeconds ?: 0) <= 1
        ) {
            BarcodeSignInStatus.Expired
        } else {
            status.status
        }
        when (resolved) {
            BarcodeSignInStatus.Waiting -> viewModel.emit(BarcodeUiEvent.Waiting(status))
            BarcodeSignInStatus.Scanned -> viewModel.emit(BarcodeUiEvent.Scanned(status))
            BarcodeSignInStatus.Confirmed -> {
                // A Confirmed status without a result payload does nothing, and polling continues.
                // Otherwise the payload is saved before SignInRepository.sync() is called.
                status.result?.let { payload ->
                    SignInCache.save(payload)
                    SignInRepository.sync()
                    setResult(RESULT_OK)
                    finish()
                }
            }

            BarcodeSignInStatus.Expired -> {
                // Reset is emitted first so the poll loop and overlay stop before the view model
                // renews the code.
                viewModel.emit(BarcodeUiEvent.Reset)
                viewModel.refreshExpired()
            }

            else -> Unit
        }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
