package common

import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

/** A weak hold on an activity, so that a long check does not keep a closed screen alive. */
class ActivityRef(activity: FragmentActivity) {
    private val ref = WeakReference(activity)

    fun get(): FragmentActivity? = ref.get()
}
