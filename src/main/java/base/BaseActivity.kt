package base

import android.graphics.Rect
import android.os.Bundle
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import account.AccountRepository
import account.AccountState
import account.SignInRepository
import kotlinx.coroutines.launch
import ui.InsetsActivity
import ui.WindowUtils

/** The base of every screen: edge-to-edge window, toolbar, system-bar insets and back handling. */
open class BaseActivity : AppCompatActivity(), InsetsActivity {
    /** Set to false before super.onCreate when the screen sets up its window itself. */
    var autoEdgeToEdge = true

    private val insets = MutableLiveData<Rect?>()
    override val windowInsets: LiveData<Rect?> get() = insets

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (autoEdgeToEdge) WindowUtils.setupWindow(this)
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, windowInsets ->
            val bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            insets.value = Rect(bars.left, bars.top, bars.right, bars.bottom)
            ViewCompat.onApplyWindowInsets(view, windowInsets)
        }
    }

    /** The toolbar becomes the action bar; its navigation icon goes back. */
    fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    /** Hands the system-bar insets to the callback each time they change, while this screen lives. */
    fun applyWindowInsets(callback: (Rect) -> Unit) {
        windowInsets.observe(this) { it?.let(callback) }
    }

    /** Reads the stored sign-in's account again and tells [callback] whether it is still signed in. */
    fun checkSession(callback: (Boolean) -> Unit) {
        lifecycleScope.launch {
            SignInRepository.sync()
            callback(AccountRepository.accountState.value is AccountState.SignedIn)
        }
    }

    fun setBackPressedHandler(handler: () -> Unit) {
        onBackPressedDispatcher.addCallback(this) { handler() }
    }
}
