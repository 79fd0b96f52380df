/*
 * Lets the user pick an app language from radio buttons whose String tags hold locale codes.
 * onCreate builds the binding by hand and derives a code for the current locale. It checks the
 * button whose tag equals that code and gives every tagged button one shared
 * LanguageCheckedListener. Every child of the group then gets FocusEffect.
 */
package com.nortazo.booster.mine

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.view.View
import androidx.core.view.forEach
import androidx.core.view.iterator
import base.BaseActivity
import com.nortazo.booster.databinding.LanguageBinding
import com.nortazo.booster.R
import ui.FocusEffect
import com.google.android.material.appbar.MaterialToolbar
import androidx.core.view.updatePadding
import settings.LanguageCheckedListener
import util.LocaleUtils

class LanguageSettingActivity : BaseActivity() {

    lateinit var mBinding: LanguageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_language_setting, null, false)
        // A missing id throws a NullPointerException naming the resource, so the layout and this
        // code must keep the same ids.
        val prefLangGroup = view.findViewById<View>(R.id.prefLangGroup) as RadioGroup?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.prefLangGroup))
        val prefLangToolbar = view.findViewById<View>(R.id.prefLangToolbar) as MaterialToolbar?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.prefLangToolbar))
        mBinding = LanguageBinding(view as LinearLayout, prefLangGroup, prefLangToolbar)
        setContentView(mBinding.root)

        setupToolbar(mBinding.prefLangToolbar)
        applyWindowInsets { mBinding.prefLangToolbar.updatePadding(top = it.top) }

        // 语言和地区用 "_" 连接，无可用区域时为 "auto"
        val currentLanguage = LocaleUtils.getLocales()?.let { locales ->
            locales.firstOrNull()?.let { locale ->
                if (locale.language.isEmpty()) {
                    ""
                } else {
                    // Example: language "en" with country "US" gives "en_US"; language "fr" with
                    // no country gives "fr", since empty parts are dropped before joining.
                    arrayOf(locale.language, locale.country)
                        .filter { it.isNotEmpty() }
                        .joinToString("_")
                }
            }
        } ?: "auto"

        val checkListener = LanguageCheckedListener(this)
        mBinding.prefLangGroup.iterator().forEach { childView ->
            if (childView is RadioButton) {
                // Buttons without a tag are skipped and get no listener; a tag that is not a
                // String throws here.
                val tag = childView.tag as String? ?: return@forEach
                // The check is set before the listener is attached, so restoring the current
                // choice does not notify LanguageCheckedListener.
                if (tag == currentLanguage) {
                    childView.isChecked = true
                }
                childView.setOnCheckedChangeListener(checkListener)
            }
        }
        mBinding.prefLangGroup.forEach { childView ->
            FocusEffect.apply(childView)
        }
    }
}
