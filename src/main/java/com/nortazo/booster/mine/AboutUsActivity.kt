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
import com.nortazo.booster.login.SignInV2Activity
import com.google.android.material.appbar.MaterialToolbar
import handlers.IndexedClickListener
import kotlinx.coroutines.p0_2
import listeners.DispatchingClickListener
import policy.PolicyBinder
import scopes.LifecycleScopes
import settings.AboutCallback
import settings.AboutClickListener
import settings.AppNameLongClickListener
import settings.VersionLongClickListener
import settings.VersionTask
import util.ActivityUtils

/**
 * 关于我们
 */
class AboutUsActivity: BaseActivity() {

    lateinit var mBinding: AboutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so anything that reads it there sees false.
        useDefaultSetup = false
        super.onCreate(savedInstanceState)

        ActivityUtils.configure(this, null, 3)

        // Inflated with no parent. Its root becomes the content view below.
        val view = layoutInflater.inflate(R.layout.activity_about, null, false)
        // A missing required view throws NullPointerException naming the resource, so the binding
        // never holds a null view.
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

        // Arguments must follow the AboutBinding constructor order. Swapping two views of the same
        // type would still compile.
        mBinding = AboutBinding(
            view as ConstraintLayout, aboutAppName, aboutFooterContainer, aboutInfo, aboutOptionEmail,
            aboutOptionFacebook, aboutOptionTwitter, aboutOptions, aboutToolbar, aboutVersion, tvUserPermission
        )
        setContentView(mBinding.root as ConstraintLayout)

        (mBinding.aboutVersion as TextView).text = getString(R.string.aboutAppVersion, "1.5.2 (206)")
        // The label above and VersionTask receive the same version string, so change both
        // together. The label is filled before the task is started.
        q_2.n(LifecycleScopes.of(this), p0_2.b, 0, VersionTask(this, "1.5.2 (206)", null), 2)

        // Reuses the binder held by SignInV2Activity rather than creating one here.
        val policyBinder: PolicyBinder = SignInV2Activity.policyBinder
        policyBinder.bindPolicyContent(mBinding.tvUserPermission as TextView, R.string.aboutTermsAndPrivacy)
        (mBinding.firstOption as LinearLayout).setOnClickListener(DispatchingClickListener(1, this))
        (mBinding.secondOption as LinearLayout).setOnClickListener(IndexedClickListener(2, this))
        (mBinding.thirdOption as LinearLayout).setOnClickListener(AboutClickListener(0, this))

        // 工具栏
        setupToolbar(mBinding.aboutToolbar as MaterialToolbar)

        (mBinding.aboutAppName as TextView).setOnLongClickListener(AppNameLongClickListener(this))
        (mBinding.aboutVersion as TextView).setOnLongClickListener(VersionLongClickListener(this))
        registerCallback(this, AboutCallback(this))
    }

    fun openUrl(url: String) {
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task. Any failure of startActivity
        // is printed and otherwise ignored, so a URL nothing can open does nothing instead of
        // crashing. An example is ActivityNotFoundException.
        val intent = Intent(Intent.ACTION_VIEW)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .setData(Uri.parse(url))
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
