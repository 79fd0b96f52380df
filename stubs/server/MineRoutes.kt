// Stand-in routes of the "mine" screens: announcements, promotions, rewards, points and redeem,
// with the state each server keeps. Tests and runs fill it through announce/addPromotion/addReward/grantPoints.
package stubs.server

import java.util.WeakHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class MineState {
    val announcements = mutableListOf<JsonObject>()
    val promotions = mutableListOf<JsonObject>()
    val rewards = mutableListOf<JsonObject>()
    var orders = 0
}

private val states = WeakHashMap<StubServer, MineState>()
val StubServer.mine: MineState get() = synchronized(states) { states.getOrPut(this) { MineState() } }

private class Points(var balance: Float = 0f, val history: MutableList<JsonObject> = mutableListOf())
private val StubServer.Account.points get() = data.getOrPut("points") { Points() } as Points

fun StubServer.announce(title: String, content: String, publishTime: Long = System.currentTimeMillis() / 1000) = synchronized(this) {
    mine.announcements.add(0, buildJsonObject {
        put("id", mine.announcements.size + 1); put("title", title); put("content", content); put("publish_time", publishTime)
    })
}

fun StubServer.addPromotion(name: String, content: String) = synchronized(this) { mine.promotions.add(buildJsonObject {
    val id = mine.promotions.size + 1
    put("id", id); put("type", 1); put("name", name); put("description", name); put("content", content)
    put("image_app_unique_id", "promo-$id"); put("publish_time", (System.currentTimeMillis() / 1000).toInt())
    put("create_time", java.time.LocalDate.now().toString()); put("status", 1)
}) }

fun StubServer.addReward(name: String, price: Float, periodDays: Int = 30) = synchronized(this) { mine.rewards.add(buildJsonObject {
    val id = mine.rewards.size + 1
    put("id", id); put("code", "R$id"); put("name", name); put("description", name); put("type", 1)
    put("subscription_plan", 1); put("subscription_period", 1); put("subscription_period_count", periodDays); put("price", price)
}) }

/** Adds points to the account of [key] (as inviting a friend through a promotion link would). */
fun StubServer.grantPoints(key: String, points: Float) = synchronized(this) {
    accounts.getValue(key).points.balance += points
}

fun StubServer.mineRoutes() {
    route("bulletin/list") { JsonArray(mine.announcements) }
    route("promo/list") { buildJsonObject { put("promotions", JsonArray(mine.promotions)) } }
    route("promo/rewards") { JsonArray(mine.rewards) }
    route("promo/info") { req -> buildJsonObject { put("platform_credit", req.account().points.balance) } }
    route("promo/history") { req ->
        val history = req.account().points.history
        buildJsonObject { put("count", history.size); put("histories", JsonArray(history)) }
    }
    route("promo/redeem") { req ->
        val points = req.account().points
        val id = req.body["reward_id"]!!.jsonPrimitive.int
        val count = req.body["count"]!!.jsonPrimitive.int
        val reward = mine.rewards.find { it["id"]!!.jsonPrimitive.int == id } ?: throw StubServer.Refusal(404, "no such reward")
        val price = reward["price"]!!.jsonPrimitive.content.toFloat() * count
        if (count < 1 || price > points.balance) throw StubServer.Refusal(1001, "Not enough points")
        points.balance -= price
        val order = ++mine.orders
        points.history.add(0, buildJsonObject {
            put("order_id", order); put("status", 1); put("reward_id", id); put("reward_name", reward["name"]!!.jsonPrimitive.content)
            put("count", count); put("price", price)
        })
        buildJsonObject { put("order_id", order); put("status", 1) }
    }
    route("promo/link") { req ->
        val uuid = req.body["uuid"]!!.jsonPrimitive.content
        val promotion = mine.promotions.find { it["image_app_unique_id"]!!.jsonPrimitive.content == uuid }
            ?: throw StubServer.Refusal(404, "no such promotion")
        buildJsonObject { put("url", "${baseUrl}p/${promotion["id"]}?ref=${req.account().id}") }
    }
}
