/*
 * Shows an onboarding pager with three dot views and, until terms consent has been recorded, a
 * terms notice dialog whose result returns under the "termsResult" key. Page changes, web access
 * and the dialog result are each handed to a callback object that receives this activity. On a
 * television, the D-pad steps through the pages, and pressing right on page index 2 calls
 * openMainActivity. That method logs analytics, sets a settings flag, starts the main activity and
 * finishes this one.
 */
package com.nortazo.booster.guide

import analytics.Analytics
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import com.nortazo.booster.MainActivity
import com.nortazo.booster.R
import androidx.core.view.get
import guidepage.GuidePageAdapter
import guidepage.GuidePageChangeCallback
import guidepage.TermsResultListener
import guidepage.WebAccessCallback
import install.InstallInfo
import kotlin.time.Duration.Companion.hours
import prefs.Settings
import terms.TermsNoticeDialog
import ui.WindowUtils

/**
 * 引导页
 */
class GuidePageActivity : BaseActivity() {
    lateinit var mVp: ViewPager2
    lateinit var ivDotFirst: ImageView
    lateinit var ivDotSecond: ImageView
    lateinit var ivDotThird: ImageView
    lateinit var llDots: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is cleared before super.onCreate runs, so any use of it there already sees false.
        autoEdgeToEdge = false
        super.onCreate(savedInstanceState)
        WindowUtils.setupWindow(this)
        setContentView(R.layout.activity_guide_page)

        mVp = findViewById(R.id.vp)
        ivDotFirst = findViewById(R.id.iv_dot_first)
        ivDotSecond = findViewById(R.id.iv_dot_second)
        ivDotThird = findViewById(R.id.iv_dot_third)
        llDots = findViewById(R.id.ll_dots)

        // Disable the over-scroll glow of the pager's inner views.
        mVp[0].overScrollMode = View.OVER_SCROLL_NEVER
        // These indexes address ViewPager2's own child views, not its pages, and they name the
        // same view when there is only one child.
        mVp[mVp.childCount - 1].overScrollMode = View.OVER_SCROLL_NEVER

        // Register a callback following page change.
        mVp.registerOnPageChangeCallback(GuidePageChangeCallback(this))

        observeWebAccess(WebAccessCallback(this))

        llDots.visibility = View.VISIBLE
        mVp.adapter = GuidePageAdapter(this)

        // Ask for terms consent if it has not been given yet.
        val lastTermsNoticeConsentTime = Settings.lastTermsNoticeConsentTime
        // A stored time of zero or less counts as no consent, and any positive value skips the
        // dialog.
        if (lastTermsNoticeConsentTime <= 0) {
            val fragmentManager = supportFragmentManager
            // The listener is registered before the dialog is shown and is bound to this
            // activity's lifecycle, so a result sent under the same key reaches
            // TermsResultListener.
            fragmentManager.setFragmentResultListener(
                "termsResult",
                this,
                TermsResultListener(this)
            )
            TermsNoticeDialog().apply {
                show(fragmentManager, null)
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the type bits of uiMode are compared, and on any non-television device every key
        // goes to the base handling.
        if (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK == Configuration.UI_MODE_TYPE_TELEVISION) {
            return when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Index 2 acts as the last page: from page 1, right moves to 2, and right
                    // again opens the main activity.
                    if (mVp.currentItem == 2) {
                        openMainActivity()
                    } else {
                        mVp.currentItem++
                    }
                    true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // On page 0 this requests index -1, and the key is reported as handled either
                    // way.
                    mVp.currentItem--
                    true
                }
                else -> super.onKeyUp(keyCode, event)
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    fun openMainActivity() {
        Analytics.logEvent("OpenFirstTime")
        // If this yields null, only OpenFirstTime is logged. A time from 0 to 2 hours inclusive
        // also logs OpenFreshInstall, so 90 minutes qualifies and 3 hours does not.
        InstallInfo.timeSinceInstall(this)?.let { sinceInstall ->
            if (sinceInstall in 0.hours..2.hours) {
                Analytics.logEvent("OpenFreshInstall")
            }
        }
        Settings.firstEntryLoginActivity = true
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        // This runs right after startActivity and finish so the custom enter and exit animations
        // replace the default transition.
        overridePendingTransition(R.anim.anim_tran_in, R.anim.anim_tran_out)
    }

    companion object {
        /**
         * This is the zero-based index of the first page.
         */
        const val INITIAL_PAGE = 0
    }
}
