/*
 * Hosts SetPasswordFragment either to set a first password or to change an existing one. The
 * "RequireCurrent" extra, false when absent, picks the toolbar title and is passed to the
 * fragment. Results sent under "SetPasswordResult" go to SetPasswordResultListener, which is
 * registered with this activity as lifecycle owner. The fragment is added only on first creation,
 * and a lifecycle observer clears the binding on destroy.
 */
package com.nortazo.booster.mine.settings.account

import account.SetPasswordFragment
import account.SetPasswordResultListener
import android.os.Bundle
import androidx.core.view.updatePadding
import androidx.fragment.app.commitNow
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import base.BaseActivity
import com.nortazo.booster.R
import com.nortazo.booster.databinding.ActivitySetPasswordBinding

/**
 * 设置密码
 */
internal class SetPasswordActivity : BaseActivity() {

    /**
     * Stays false unless the launching intent carries the "RequireCurrent" extra.
     */
    private var requireCurrent: Boolean = false
    private var binding: ActivitySetPasswordBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.apply {
            if (containsKey("RequireCurrent")) {
                requireCurrent = getBoolean("RequireCurrent")
            }
        }
        val binding = ActivitySetPasswordBinding.inflate(layoutInflater).also {
            this.binding = it
            it.setPasswordToolbar.setTitle(
                if (requireCurrent) {
                    R.string.setPasswordTitleChange
                } else R.string.setPasswordTitle
            )
            supportFragmentManager.setFragmentResultListener(
                "SetPasswordResult",
                this,
                SetPasswordResultListener(this)
            )
            // After recreation the fragment manager restores the fragment it already holds, so
            // adding it again here would stack a second copy.
            if (savedInstanceState == null) {
                // commitNow attaches the fragment synchronously; allowStateLoss lets the commit go
                // through even if state was already saved.
                supportFragmentManager.commitNow(allowStateLoss = true) {
                    add(
                        it.setPasswordContent.id,
                        SetPasswordFragment(requireCurrent)
                    )
                }
            }
        }
        setContentView(binding.root)
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // The observer unregisters itself first, so it fires only once.
                owner.lifecycle.removeObserver(this)
                this@SetPasswordActivity.binding = null
            }
        })
        setupToolbar(binding.setPasswordToolbar)
        // The lazy value reads the layout's own bottom padding on the first insets pass only.
        // Later passes add the inset to that base instead of to the padded value: with a base of
        // 16 and an inset of 48, every pass sets 64, not 64 and then 112.
        val contentBottomPadding = lazy { binding.setPasswordContent.paddingBottom }
        applyWindowInsets {
            binding.setPasswordToolbar.updatePadding(top = it.top)
            binding.setPasswordContent.updatePadding(bottom = contentBottomPadding.value + it.bottom)
        }
    }
}
