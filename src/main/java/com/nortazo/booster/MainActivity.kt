/*
 * Sets the main layout on top of BaseActivity's window setup and puts the home page fragment into
 * its container.
 */
package com.nortazo.booster

import android.os.Bundle
import base.BaseActivity
import com.nortazo.booster.home.HomePageFragment
import ui.InsetsActivity

/** The main screen: the home page above the navigation bar. */
class MainActivity : BaseActivity(), InsetsActivity {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.mainContainer, HomePageFragment()).commit()
        }
    }
}
