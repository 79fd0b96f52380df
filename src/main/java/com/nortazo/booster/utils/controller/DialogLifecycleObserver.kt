/*
 * Clears every dialog held in DialogHolder.dialogs when the observed owner is destroyed, and
 * detaches itself at that point; all other lifecycle callbacks only defer to the defaults.
 */
package com.nortazo.booster.utils.controller

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import common.DialogHolder

class DialogLifecycleObserver : DefaultLifecycleObserver {

  override fun onDestroy(owner: LifecycleOwner) {
    super.onDestroy(owner)
    // Removing itself here means the destroyed owner keeps no reference to this observer.
    owner.lifecycle.removeObserver(this)

    DialogHolder.dialogs.clear()
  }

  override fun onCreate(owner: LifecycleOwner) {
    super.onCreate(owner)
  }

  override fun onStart(owner: LifecycleOwner) {
    super.onStart(owner)
  }

  override fun onPause(owner: LifecycleOwner) {
    super.onPause(owner)
  }

  override fun onStop(owner: LifecycleOwner) {
    super.onStop(owner)
  }

  override fun onResume(owner: LifecycleOwner) {
    super.onResume(owner)
  }
}
