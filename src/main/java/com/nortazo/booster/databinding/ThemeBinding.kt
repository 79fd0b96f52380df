package com.nortazo.booster.databinding

import android.widget.LinearLayout
import android.widget.RadioGroup
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.radiobutton.MaterialRadioButton

/** Binding of layout activity_theme_setting; ThemeSettingActivity finds its views. */
class ThemeBinding(
    val root: LinearLayout,
    val prefThemeDark: MaterialRadioButton,
    val prefThemeItems: RadioGroup,
    val prefThemeLight: MaterialRadioButton,
    val prefThemeSystem: MaterialRadioButton,
    val prefThemeToolbar: MaterialToolbar,
)
