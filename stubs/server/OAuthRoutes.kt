// Stand-in for the sign-in providers' OAuth 2.0 authorization pages (a sign-in service is not
// rebuilt): GET oauth/<provider>/authorize, for a configured client and its redirect URI, signs
// the provider's user in at once and redirects back with a new authorization code and the
// request's state; the app hands that code to auth/sign-in. Also the terms and privacy pages.
package stubs.server

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID

fun StubServer.oauthRoutes() {
    http.createContext("/oauth/") { exchange ->
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val redirect = query["redirect_uri"]
        if (stubProviders.none { it.clientId == query["client_id"] } || redirect != "gamebooster:/oauth2redirect") {
            exchange.sendResponseHeaders(400, -1)
        } else {
            val state = URLEncoder.encode(query["state"].orEmpty(), "UTF-8")
            exchange.responseHeaders.add("Location", "$redirect?code=${UUID.randomUUID()}&state=$state")
            exchange.sendResponseHeaders(302, -1)
        }
        exchange.close()
    }
    http.createContext("/pages/") { exchange ->
        val page = exchange.requestURI.path.substringAfterLast('/')
        val bytes = "<html><body><h1>$page</h1></body></html>".encodeToByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
