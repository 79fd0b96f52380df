package startup

import account.SignInRepository
import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The last start step: reads the stored sign-in's account. */
object AppStartup {
    fun initialize(app: Application) {
        CoroutineScope(Dispatchers.IO).launch { SignInRepository.sync() }
    }
}
