/*
 * Checks the server for a newer app release and offers it in a dialog. checkReleaseUpdate fetches
 * the release and compares its version code with the installed one. It passes the release and a
 * required flag to ReleaseDialog through the arguments bundle, and the dialog reads both back when
 * it builds itself. A required update cannot be dismissed, and the app's activity closes once the
 * store page is opened.
 */
package com.nortazo.booster.utils.controller

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.nortazo.booster.R
import com.nortazo.booster.config.RemoteAppRelease
import common.ActivityRef
import kotlinx.serialization.json.JsonObject
import network.Api
import response.unwrap

/** Asks the server for the newest release and, when it is above the installed version, offers it. */
suspend fun checkReleaseUpdate(activity: FragmentActivity, ref: ActivityRef, fragmentManager: FragmentManager) {
    // A failed request ends the check quietly, with no dialog.
    val release = Api.service.getAppRelease(JsonObject(emptyMap())).unwrap().getOrNull() ?: return
    // The activity is read again through the weak reference after the suspending call, since the
    // screen may have closed in the meantime.
    val host = ref.get() ?: return
    val installed = PackageInfoCompat.getLongVersionCode(host.packageManager.getPackageInfo(host.packageName, 0))
    // Showing a fragment after its manager has saved state throws, so the check stops here
    // instead.
    if (release.verCode <= installed || host.isFinishing || fragmentManager.isStateSaved) return
    // Example: installed 10, verCode 12 and requiredVerCode 11 give a required update; with
    // requiredVerCode 10 the update is optional.
    ReleaseDialog().apply { arguments = bundleOf("release" to release, "required" to (release.requiredVerCode > installed)) }
        .show(fragmentManager, "releaseUpdate")
}

/** The release notes with an update choice; a required update cannot be dismissed and leaves the app. */
class ReleaseDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION")
        val release = requireArguments().getParcelable<RemoteAppRelease>("release")!!
        val required = requireArguments().getBoolean("required")
        isCancelable = !required
        return AlertDialog.Builder(requireContext()).setTitle(getString(R.string.updateTitle, release.verName))
            .setMessage(release.notes)
            .setPositiveButton(R.string.updateNow) { _, _ ->
                val market = Uri.parse("market://details?id=${requireContext().packageName}")
                // runCatching keeps the app from crashing when no installed app handles the market
                // link.
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, market)) }
                if (required) requireActivity().finish()
            }
            .apply { if (!required) setNegativeButton(R.string.updateLater, null) }
            .create()
    }
}
