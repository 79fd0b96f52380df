/*
 * Shows three theme radio buttons and checks the one matching the integer stored under "darkTheme"
 * in the app's SharedPreferences. The binding is built by hand from the inflated layout. The
 * SharedPreferences instance held on AppPreferences is created if it is still null, and the stored
 * value is then mapped to a button. One ThemeCheckedListener is attached to all three buttons
 * after the restored check, and every child of the group gets FocusEffect.
 */
package com.nortazo.booster.mine

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.view.View
import androidx.core.view.forEach
import appcontext.AppContext
import base.BaseActivity
import com.nortazo.booster.databinding.ThemeBinding
import com.nortazo.booster.R
import ui.FocusEffect
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.radiobutton.MaterialRadioButton
import prefs.AppPreferences as Preferences
import androidx.core.view.updatePadding
import settings.ThemeCheckedListener

class ThemeSettingActivity: BaseActivity() {

    lateinit var mBinding: ThemeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_theme_setting, null, false)
        // A missing id throws a NullPointerException naming the resource, and a view of another
        // type throws a ClassCastException.
        val prefThemeDark = view.findViewById<View>(R.id.prefThemeDark) as MaterialRadioButton?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.prefThemeDark))
        val prefThemeItems = view.findViewById<View>(R.id.prefThemeItems) as RadioGroup?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.prefThemeItems))
        val prefThemeLight = view.findViewById<View>(R.id.prefThemeLight) as MaterialRadioButton?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.prefThemeLight))
        val prefThemeSystem = view.findViewById<View>(R.id.prefThemeSystem) as MaterialRadioButton?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.prefThemeSystem))
        val prefThemeToolbar = view.findViewById<View>(R.id.prefThemeToolbar) as MaterialToolbar?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.prefThemeToolbar))
        val root = view as LinearLayout
        mBinding = ThemeBinding(root, prefThemeDark, prefThemeItems, prefThemeLight, prefThemeSystem, prefThemeToolbar)
        setContentView(root)

        setupToolbar(mBinding.prefThemeToolbar)
        applyWindowInsets { mBinding.prefThemeToolbar.updatePadding(top = it.top) }

        // Created on first use. After that the cached instance is reused.
        if (Preferences.sharedPreferences == null) {
            Preferences.sharedPreferences = AppContext.get().getSharedPreferences("com.cqlx.booster", Context.MODE_PRIVATE)
        }
        val sharedPreferences: SharedPreferences = Preferences.sharedPreferences!!
        // With no stored value the default is 11, which selects prefThemeDark.
        val storedTheme = sharedPreferences.getInt("darkTheme", 11)
        // 只接受 10、11、12，其他值回退到 11
        val currentTheme = when (storedTheme) {
            10, 11, 12 -> storedTheme
            else -> 11
        }

        // Traced: stored 10 checks prefThemeSystem and 12 checks prefThemeLight, while 11 and any
        // out-of-range value such as 7 check prefThemeDark.
        val checkedButton: CompoundButton? = when (currentTheme) {
            10 -> mBinding.prefThemeSystem
            11 -> mBinding.prefThemeDark
            12 -> mBinding.prefThemeLight
            else -> null
        }
        checkedButton?.isChecked = true

        // Listeners are set only after the check above, so restoring the saved choice does not
        // reach ThemeCheckedListener; one instance serves all three buttons.
        val checkedListener = ThemeCheckedListener(this)
        mBinding.prefThemeSystem.setOnCheckedChangeListener(checkedListener)
        mBinding.prefThemeDark.setOnCheckedChangeListener(checkedListener)
        mBinding.prefThemeLight.setOnCheckedChangeListener(checkedListener)

        // Walks the group's direct children, so FocusEffect reaches each button and any other
        // child view placed in the group.
        mBinding.prefThemeItems.forEach { childView ->
            FocusEffect.apply(childView)
        }
    }
}
