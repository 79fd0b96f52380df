/*
 * Builds the About screen: inflates the layout by hand, wraps its views in an AboutBinding, fills
 * the version label and policy text, and wires the contact rows, long-press shortcuts and inset
 * padding. All setup happens in onCreate. openUrl is the one helper, and the three contact rows
 * use it to hand a URL from a string resource to an app that can view it. mBinding is assigned
 * once in onCreate and read by every listener set there.
 */
package com.nortazo.booster.mine

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import base.BaseActivity
import com.nortazo.booster.databinding.AboutBinding
import com.nortazo.booster.R
import com.nortazo.booster.login.LoginActivity
import com.google.android.material.appbar.MaterialToolbar
import android.content.ClipData
import android.content.ClipboardManager
import android.widget.Toast
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.nortazo.booster.mine.about.LogActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLog
import ui.WindowUtils

/**
 * 关于我们
 */
class AboutUsActivity: BaseActivity() {

    lateinit var mBinding: AboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so it is in place for anything the base class does
        // there; this screen sets up its window through WindowUtils.setupWindow and pads for
        // insets itself below.
        autoEdgeToEdge = false
        super.onCreate(savedInstanceState)

        WindowUtils.setupWindow(this)

        // Each lookup below throws a NullPointerException naming the resource when the id is
        // absent, and a ClassCastException when the view has another type, so a layout mismatch
        // fails here rather than later.
        val view = layoutInflater.inflate(R.layout.activity_about, null, false)
        val aboutAppName = view.findViewById<View>(R.id.aboutAppName) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.aboutAppName))
        val aboutFooterContainer = view.findViewById<View>(R.id.aboutFooterContainer) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.aboutFooterContainer))
        val aboutInfo = view.findViewById<View>(R.id.aboutInfo) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.aboutInfo))
        val aboutOptionEmail = view.findViewById<View>(R.id.aboutOptionEmail) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.aboutOptionEmail))
        val aboutOptionFacebook = view.findViewById<View>(R.id.aboutOptionFacebook) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.aboutOptionFacebook))
        val aboutOptionTwitter = view.findViewById<View>(R.id.aboutOptionTwitter) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.aboutOptionTwitter))
        val aboutOptions = view.findViewById<View>(R.id.aboutOptions) as ScrollView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.aboutOptions))
        val aboutToolbar = view.findViewById<View>(R.id.aboutToolbar) as MaterialToolbar?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.aboutToolbar))
        val aboutVersion = view.findViewById<View>(R.id.aboutVersion) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.aboutVersion))
        val tvUserPermission = view.findViewById<View>(R.id.tv_user_permission) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_user_permission))

        // Arguments are positional and must follow AboutBinding's constructor order; the root cast
        // requires the layout's top view to be a ConstraintLayout.
        mBinding = AboutBinding(
            view as ConstraintLayout, aboutAppName, aboutFooterContainer, aboutInfo, aboutOptionEmail,
            aboutOptionFacebook, aboutOptionTwitter, aboutOptions, aboutToolbar, aboutVersion, tvUserPermission
        )
        setContentView(mBinding.root)

        // The version goes through the aboutAppVersion format string rather than being shown as
        // is.
        mBinding.aboutVersion.text = getString(R.string.aboutAppVersion, "1.5.2 (206)")
        // The label above and the log line receive the same version string, so change both
        // together. The label is filled before the line is written.
        lifecycleScope.launch(Dispatchers.IO) { AppLog.log("About", "version 1.5.2 (206)", null) }

        // Reuses the policy text of the sign-in screen rather than building one here.
        LoginActivity.applyPolicyLinks(mBinding.tvUserPermission, R.string.aboutTermsAndPrivacy)
        // Each row opens the URL held in its own string resource.
        mBinding.aboutOptionEmail.setOnClickListener { openUrl(getString(R.string.aboutEmailUrl)) }
        mBinding.aboutOptionFacebook.setOnClickListener { openUrl(getString(R.string.aboutFacebookUrl)) }
        mBinding.aboutOptionTwitter.setOnClickListener { openUrl(getString(R.string.aboutTwitterUrl)) }

        // 工具栏
        setupToolbar(mBinding.aboutToolbar)

        // The long-click handlers return true, which consumes the press so no ordinary click
        // follows; a long press on the app name opens the log screen.
        mBinding.aboutAppName.setOnLongClickListener { startActivity(Intent(this, LogActivity::class.java)); true }
        mBinding.aboutVersion.setOnLongClickListener {
            // Copies the label's displayed text, formatted version included, under the clip label
            // "version", then confirms with a toast.
            getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("version", mBinding.aboutVersion.text))
            Toast.makeText(this, R.string.aboutVersionCopied, Toast.LENGTH_SHORT).show()
            true
        }
        // The toolbar takes the top inset and the footer the bottom inset.
        applyWindowInsets {
            mBinding.aboutToolbar.updatePadding(top = it.top)
            mBinding.aboutFooterContainer.updatePadding(bottom = it.bottom)
        }
    }

    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .setData(Uri.parse(url))
        // If no app can handle the URL, startActivity throws; the exception is only printed, so
        // the tap does nothing visible.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
