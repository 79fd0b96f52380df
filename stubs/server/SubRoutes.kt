// Stand-in for the backend's subscription orders and app releases. Orders stay unpaid until a
// test's own call marks one paid (markPaid); the newest published release is the one served.
package stubs.server

import java.util.WeakHashMap
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class SubOrder(val id: Int, val accountId: Int, var paid: Boolean = false)
class SubRelease(val verCode: Long, val verName: String, val notes: String, val requiredVerCode: Long, val time: Long)
class SubState {
    val orders = mutableMapOf<Int, SubOrder>()
    val releases = mutableListOf<SubRelease>()
}

private val subStates = WeakHashMap<StubServer, SubState>()
val StubServer.sub: SubState get() = synchronized(subStates) { subStates.getOrPut(this) { SubState() } }

/** A new unpaid order of [account]; its id. */
@Synchronized
fun StubServer.placeOrder(account: StubServer.Account): Int =
    (sub.orders.size + 1).also { sub.orders[it] = SubOrder(it, account.id) }

@Synchronized
fun StubServer.markPaid(orderId: Int) { sub.orders.getValue(orderId).paid = true }

@Synchronized
fun StubServer.publishRelease(verCode: Long, verName: String, notes: String, requiredVerCode: Long = 0) {
    sub.releases += SubRelease(verCode, verName, notes, requiredVerCode, System.currentTimeMillis() / 1000)
}

fun StubServer.subRoutes() {
    route("subscribe/check") { req ->
        val account = req.account()
        val id = req.body["subscription_id"]?.jsonPrimitive?.int
        val order = sub.orders[id]?.takeIf { it.accountId == account.id } ?: throw StubServer.Refusal(404, "no order $id")
        buildJsonObject {
            put("order_id", order.id)
            put("status", if (order.paid) 1 else 0)
            put("receipt", JsonNull)
        }
    }
    route("config/release") {
        val release = sub.releases.maxByOrNull { it.verCode } ?: throw StubServer.Refusal(404, "no release")
        buildJsonObject {
            put("ver_code", release.verCode)
            put("ver_name", release.verName)
            put("notes", release.notes)
            put("time", release.time)
            put("required_ver_code", release.requiredVerCode)
        }
    }
}
