package com.nortazo.booster.databinding

import android.widget.LinearLayout
import android.widget.RadioGroup
import com.google.android.material.appbar.MaterialToolbar

/** Binding of layout activity_language_setting; LanguageSettingActivity finds its views. */
class LanguageBinding(val root: LinearLayout, val prefLangGroup: RadioGroup, val prefLangToolbar: MaterialToolbar)
