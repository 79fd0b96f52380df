/*
 * Shows one announcement passed in the "argBulletin" intent extra, with its title, content and
 * publish time. Without that extra the views keep their layout contents.
 */
package com.nortazo.booster.mine.bulletin

import android.os.Bundle
import base.BaseActivity
import androidx.core.view.updatePadding
import com.nortazo.booster.databinding.ActivityBulletinInfoBinding
import java.text.SimpleDateFormat
import util.LocaleUtils

class BulletinInfoActivity : BaseActivity() {
    private var binding: ActivityBulletinInfoBinding? = null

    /**
     * Remains null when the intent has no "argBulletin" extra.
     */
    var bulletin: RemoteAnnouncement? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBulletinInfoBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        intent.getParcelableExtra<RemoteAnnouncement>("argBulletin")?.let { bulletin = it }

        setSupportActionBar(binding!!.bulletinInfoToolbar)

        // The top inset pads the toolbar and the bottom inset pads the root view.
        applyWindowInsets { binding?.bulletinInfoToolbar?.updatePadding(top = it.top); binding?.root?.updatePadding(bottom = it.bottom) }

        bulletin?.let { item ->
            binding!!.bulletinInfoTitle.text = item.title
            binding!!.bulletinInfoContent.text = item.content
            // The publish time is stored in seconds
            val millis = item.publishTime * 1000
            // Formats in the current app locale, using the default time zone.
            val format = SimpleDateFormat("yyyy.MM.dd HH:mm", LocaleUtils.currentLocale())
            binding!!.bulletinInfoTime.text = format.format(millis)
        }
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }
}
