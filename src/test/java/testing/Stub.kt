package testing

import org.junit.rules.ExternalResource
import prefs.AppPreferences
import stubs.server.StubServer

/** Starts the stand-in server on a free port of 127.0.0.1 and points the app's "apiBaseUrl" at it. */
class Stub : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer(0).start()
        AppPreferences.get().edit().putString("apiBaseUrl", server.baseUrl).commit()
    }

    override fun after() = server.stop()
}
