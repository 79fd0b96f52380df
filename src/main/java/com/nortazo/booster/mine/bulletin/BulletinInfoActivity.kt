package com.nortazo.booster.mine.bulletin

import android.os.Bundle
import base.BaseActivity
import bulletins.Bulletin
import bulletins.BulletinInfoInsetsCallback
import com.nortazo.booster.databinding.ActivityBulletinInfoBinding
import java.text.SimpleDateFormat
import locale.LocaleHelper

class BulletinInfoActivity : BaseActivity() {
    private var binding: ActivityBulletinInfoBinding? = null

    var bulletin: Bulletin? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBulletinInfoBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // Without the "argBulletin" extra, bulletin stays null and the views keep their layout
        // text.
        intent.getParcelableExtra<Bulletin>("argBulletin")?.let { bulletin = it }

        setSupportActionBar(binding!!.bulletinInfoToolbar)

        BaseActivity.applyInsets(this, BulletinInfoInsetsCallback(binding!!, this))

        bulletin?.let { item ->
            binding!!.bulletinInfoTitle.text = item.title
            binding!!.bulletinInfoContent.text = item.content
            // The publish time is stored in seconds
            val millis = item.time * 1000
            // Current app locale, device time zone; for example, 60 seconds becomes 60000 ms.
            val format = SimpleDateFormat("yyyy.MM.dd HH:mm", LocaleHelper.currentLocale())
            // DateFormat.format accepts a Number as epoch milliseconds.
            binding!!.bulletinInfoTime.text = format.format(millis)
        }
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }
}
