/*
 * Shows a USDT payment screen for an order taken from the launching intent, splitting the pay info
 * into type, address and amount for the text views. The address goes to ActionToRunnable posted on
 * the image view, and SubUsdtPayCoroutine is launched on the Default dispatcher with the order id.
 */
package com.nortazo.booster.sub

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.nortazo.booster.R
import base.BaseActivity
import h5.SubUsdtPayCoroutine
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import com.nortazo.booster.databinding.ActivitySubUsdtPayBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import subscription.ActionToRunnable

class SubUsdtPayActivity : BaseActivity() {

    /**
     * Cleared in onDestroy, so the !! uses in onCreate rely on running before that.
     */
    @JvmField
    var binding: ActivitySubUsdtPayBinding? = null

    companion object {
        const val DEFAULT_INT = 0
    } // companion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySubUsdtPayBinding.inflate(layoutInflater)

        setContentView(binding!!.root)

        setSupportActionBar(binding!!.subBarcodeToolbar)
        applyWindowInsets { binding?.subBarcodeToolbar?.updatePadding(top = it.top) }

        // The extra key is the string form of DEFAULT_INT, and an order id of 0 counts as no
        // order.
        val orderId = intent.getIntExtra("$DEFAULT_INT", DEFAULT_INT)
        val payInfo = intent.getStringExtra("")

        if (orderId != DEFAULT_INT && !payInfo.isNullOrEmpty()) {
            // pay info is "type|address|amount"
            val payInfoArr = payInfo!!.split("|")

            // With fewer than three parts the screen stays unfilled, and any parts past the third
            // are ignored.
            if (payInfoArr.size >= 3) {
                binding!!.orderid.text = getString(R.string.subscribe) + ": " + getString(R.string.order_no) + "-" + orderId
                binding!!.paytype.text = getString(R.string.transfer) + " " + payInfoArr[0]
                binding!!.payaddress.text = payInfoArr[1]
                binding!!.payamount.text = getString(R.string.subOrderAmount) + ": " + payInfoArr[2] + " (" + getString(R.string.confirmsameamount) + ")"
                binding!!.paydatetime.text = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

                binding!!.subBarcodeImg.apply {
                    // post queues the runnable on the view's message queue, so it runs after
                    // onCreate returns.
                    post(ActionToRunnable(this@SubUsdtPayActivity, this, payInfoArr[1]))
                    setBackgroundColor(ContextCompat.getColor(baseContext, R.color.white))
                } // barcode

                // The launch is tied to lifecycleScope, so destroying the activity cancels it.
                lifecycleScope.launch(Dispatchers.Default) {
                    SubUsdtPayCoroutine(this@SubUsdtPayActivity, orderId)
                }
            } // Array.size
        } // intent extras
    } // onCreate

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    } // onDestroy

} // SubUsdtPayActivity
