package com.nortazo.booster.utils.controller

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import common.ActivityRef

/** The release update check; the payment/update issue fills it in, until then it ends quietly. */
suspend fun checkReleaseUpdate(activity: FragmentActivity, ref: ActivityRef, fragmentManager: FragmentManager) = Unit
