/*
 * Throttles release-update checks to at most one per five minutes, each triggered from onStart of
 * the observed lifecycle. The check runs as a coroutine on the main dispatcher in the activity's
 * lifecycleScope, so it is cancelled along with the activity, and every other callback does
 * nothing.
 */
package com.nortazo.booster.utils.controller

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.TimeSource
import common.ActivityRef

class UpdateCheckObserver(
  private val activity: FragmentActivity,
  private val fragmentManager: FragmentManager,
  private val tag: String,
) : DefaultLifecycleObserver {

  private val checkInterval: Duration = 5.minutes
  /**
   * Starting the mark one interval in the past makes the first onStart run a check straight away.
   */
  private var lastCheck: TimeSource.Monotonic.ValueTimeMark = TimeSource.Monotonic.markNow() - checkInterval

  override fun onCreate(owner: LifecycleOwner) {
  }

  override fun onStart(owner: LifecycleOwner) {
    if (lastCheck.elapsedNow() < checkInterval) return
    // The mark is reset before launching, so a check that fails still waits the full five minutes
    // before the next one.
    lastCheck = TimeSource.Monotonic.markNow()
    val activityWeakRef = ActivityRef(activity)
    activity.lifecycleScope.launch(Dispatchers.Main) {
      checkReleaseUpdate(activity, activityWeakRef, fragmentManager)
    }.also { Log.v(tag, "Checked release update") }
    super.onStart(owner)
  }

  override fun onPause(owner: LifecycleOwner) {
  }

  override fun onStop(owner: LifecycleOwner) {
  }

  override fun onResume(owner: LifecycleOwner) {
  }

  override fun onDestroy(owner: LifecycleOwner) {
  }
}
