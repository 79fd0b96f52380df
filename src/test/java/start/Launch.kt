package start

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.MainActivity
import com.nortazo.booster.R
import com.nortazo.booster.guide.GuidePageActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SignedApp

/**
 * The host's part of a run (README: "Start the app"): Robolectric opens the launcher as a user
 * would, agrees to the terms, goes through the guide to the main screen, and prints what it shows.
 * The app talks to the stand-in server on 127.0.0.1:8080, started first. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @get:Rule val host = SignedApp()

    @Test
    fun run() {
        val guide = Robolectric.buildActivity(GuidePageActivity::class.java).setup().get()
        guide.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach {
            (it.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        guide.mVp.setCurrentItem(2, false)
        settle()
        val pages = guide.mVp.getChildAt(0) as RecyclerView
        pages.measure(0, 0)
        pages.layout(0, 0, 1080, 1920)
        pages.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<Button>(R.id.guideStart).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(guide).nextStartedActivity).setup().get()
        settle()
        println("Main screen (${main.javaClass.name}) shows:")
        texts(main.window.decorView).forEach { println("  $it") }
    }

    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
