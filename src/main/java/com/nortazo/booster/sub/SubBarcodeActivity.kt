/*
 * Shows a subscription code image from the "argContent" extra. When "argIsImgUrl" is true the
 * content is loaded as an image URL through Coil. Otherwise an ActionToRunnable built from the
 * content is posted to the image view. Missing or blank content leaves the image empty.
 */
package com.nortazo.booster.sub

import android.os.Bundle
import base.BaseActivity
import coil.load
import androidx.core.view.updatePadding
import com.nortazo.booster.databinding.ActivitySubBarcodeBinding
import subscription.ActionToRunnable

/**
 * 订阅二维码界面
 */
class SubBarcodeActivity : BaseActivity() {

    private var binding: ActivitySubBarcodeBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySubBarcodeBinding.inflate(layoutInflater).also {
            this.binding = it
        }
        setContentView(binding.root)
        setupToolbar(binding.subBarcodeToolbar)
        applyWindowInsets { binding.subBarcodeToolbar.updatePadding(top = it.top) }
        val content = intent.getStringExtra("argContent")
        if (!content.isNullOrBlank()) {
            val isImgUrl = intent.getBooleanExtra("argIsImgUrl", false)
            if (isImgUrl) {
                binding.subBarcodeImg.load(content)
            } else {
                // post queues the runnable on the view's message queue, so it runs after onCreate
                // has returned rather than inline.
                binding.subBarcodeImg.post(
                    ActionToRunnable(this, binding.subBarcodeImg, content)
                )
            }
        }
    }

    override fun onDestroy() {
        // Drops the activity's reference to the binding.
        this.binding = null
        super.onDestroy()
    }
}
