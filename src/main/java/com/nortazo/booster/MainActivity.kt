package com.nortazo.booster

import android.os.Bundle
import base.BaseActivity
import ui.InsetsActivity

/** The main screen: the home page above the navigation bar. */
class MainActivity : BaseActivity(), InsetsActivity {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
