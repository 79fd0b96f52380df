package com.nortazo.booster.utils.controller

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.nortazo.booster.R
import common.DialogHolder

/** The loading dialog shown while a sign-in runs. */
object DialogUtils {
    private const val TAG = "loadingDialog"

    /** The owner's dialogs are forgotten when it is destroyed. */
    fun register(owner: LifecycleOwner) = owner.lifecycle.addObserver(DialogLifecycleObserver())

    fun setShown(fragmentManager: FragmentManager, shown: Boolean) {
        val current = fragmentManager.findFragmentByTag(TAG) as DialogFragment?
        if (shown && current == null && !fragmentManager.isStateSaved) {
            LoadingDialog().also { DialogHolder.dialogs.add(it) }.showNow(fragmentManager, TAG)
        } else if (!shown && current != null) {
            DialogHolder.dialogs.remove(current)
            current.dismissAllowingStateLoss()
        }
    }

    class LoadingDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            isCancelable = false
            return AlertDialog.Builder(requireContext()).setMessage(R.string.loginLoading)
                .setView(ProgressBar(requireContext())).create()
        }
    }
}

/** Checks for a new release of the app each time [activity] starts (at most every five minutes). */
fun scheduleUpdateCheck(activity: FragmentActivity, fragmentManager: FragmentManager, tag: String) =
    activity.lifecycle.addObserver(UpdateCheckObserver(activity, fragmentManager, tag))
