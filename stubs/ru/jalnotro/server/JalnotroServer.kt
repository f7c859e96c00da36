// Stand-in for the JalnoTro billing back end (not rebuilt): a loopback HTTP server serving the SDK's endpoints from jalnotro_server.json.
package ru.jalnotro.server

import android.util.Base64
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Private endpoints need "Authorization: Bearer <token>" whose "sub" claim names the user;
 * purchases are the user's own. Nothing is paid unless [addPaidPurchase] is called.
 */
class JalnotroServer(dataFile: File = defaultDataFile()) : AutoCloseable {

    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val dataDir = dataFile.parentFile
    private val purchases: JsonArray = data.getAsJsonArray("purchases")
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Bodies of the analytics events received, in order. */
    val analyticsEvents: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** "METHOD path" of every request received, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            runCatching { handle(exchange) }.onFailure {
                respond(exchange, 500, JsonObject().apply { addProperty("message", it.toString()) })
            }
            exchange.close()
        }
        server.start()
        running = this
    }

    override fun close() {
        if (running === this) running = null
        server.stop(0)
    }

    /**
     * What the store does once a user pays: a new unconfirmed purchase of the product (by guid).
     * Returns the new order id.
     */
    fun addPaidPurchase(userId: String, productGuid: String, accountId: String?, profileId: String?): String {
        val product = findProduct(productGuid) ?: throw IllegalArgumentException("No product $productGuid")
        val orderId = "order-" + UUID.randomUUID()
        purchases.add(JsonObject().apply {
            addProperty("id", "purchase-" + UUID.randomUUID())
            addProperty("user", userId)
            addProperty("in_app", product.get("id").asString)
            add("order", JsonObject().apply {
                addProperty("id", orderId)
                addProperty("token", "order-token-" + UUID.randomUUID())
                addProperty("is_test", true)
            })
            add("custom_parameters", JsonObject().apply {
                addProperty("account_id", accountId)
                addProperty("profile_id", profileId)
            })
            addProperty("is_confirmed", false)
        })
        return orderId
    }

    fun isConfirmed(orderId: String): Boolean = synchronized(purchases) {
        purchases.map { it.asJsonObject }.any {
            it.getAsJsonObject("order").get("id").asString == orderId && it.get("is_confirmed").asBoolean
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        requests.add("$method $path")
        val parts = path.trim('/').split('/')

        when {
            method == "GET" && path.startsWith("/images/") -> {
                val file = File(dataDir, path.removePrefix("/images/"))
                if (!file.isFile) return respond(exchange, 404, null)
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { it.write(file.readBytes()) }
            }

            method == "POST" && path == "/api/sdk/v1/analytics" -> {
                analyticsEvents.add(JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject)
                respond(exchange, 200, null)
            }

            // Order check, as the store's public API answers it: the order token must match.
            method == "GET" && parts.size == 5 && path.startsWith("/api/public/v1/orders/") -> {
                val purchase = findPurchaseByOrder(parts[4])
                if (purchase == null || purchase.getAsJsonObject("order").get("token").asString != query["token"]) {
                    return respond(exchange, 404, null)
                }
                respond(exchange, 200, JsonObject().apply {
                    add("purchased_in_app", JsonObject().apply { add("is_confirmed", purchase.get("is_confirmed")) })
                })
            }

            else -> {
                val user = userOf(exchange) ?: return respond(exchange, 401, null)
                handlePrivate(exchange, method, path, parts, query, user)
            }
        }
    }

    private fun handlePrivate(
        exchange: HttpExchange,
        method: String,
        path: String,
        parts: List<String>,
        query: Map<String, String>,
        user: String
    ) {
        when {
            method == "GET" && parts.size == 6 && path.startsWith("/api/sdk/v2/applications/") && parts[5] == "in_apps" ->
                respond(exchange, 200, page(data.getAsJsonArray("in_apps"), query))

            method == "GET" && parts.size == 6 && path.startsWith("/api/sdk/v2/applications/") && parts[5] == "subscriptions" ->
                respond(exchange, 200, page(data.getAsJsonArray("subscriptions"), query))

            method == "GET" && path == "/api/sdk/v1/orders/in_apps" -> {
                val confirmed = query["is_confirmed"] == "true"
                respond(exchange, 200, JsonArray().apply {
                    userPurchases(user).filter { it.get("is_confirmed").asBoolean == confirmed }
                        .forEach { add(purchaseResponse(it, confirmed)) }
                })
            }

            // The stand-in's data holds no subscription orders.
            method == "GET" && (path == "/api/sdk/v1/orders/subscriptions" || path == "/api/sdk/v1/orders/subscriptions/active") ->
                respond(exchange, 200, JsonArray())

            method == "PATCH" && parts.size == 7 && path.startsWith("/api/sdk/v1/orders/") && parts[5] == "in_apps" -> {
                val purchase = userPurchases(user).firstOrNull {
                    it.getAsJsonObject("order").get("id").asString == parts[4] && it.get("in_app").asString == parts[6]
                }
                confirm(exchange, purchase)
            }

            method == "PATCH" && parts.size == 4 && path.startsWith("/api/v1/orders_in_apps/") ->
                confirm(exchange, userPurchases(user).firstOrNull { it.get("id").asString == parts[3] })

            else -> respond(exchange, 404, null)
        }
    }

    private fun confirm(exchange: HttpExchange, purchase: JsonObject?) {
        if (purchase == null) return respond(exchange, 404, null)
        synchronized(purchases) {
            purchase.addProperty("is_confirmed", true)
            purchase.addProperty("confirmed_at", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date()))
        }
        respond(exchange, 200, null)
    }

    private fun page(items: JsonArray, query: Map<String, String>): JsonObject {
        val start = query["cursor"]?.toIntOrNull() ?: 0
        val size = query["size"]?.toIntOrNull() ?: items.size()
        val end = minOf(items.size(), start + size)
        return JsonObject().apply {
            add("results", JsonArray().apply { for (i in start until end) add(items[i]) })
            add("previous_cursor", JsonNull.INSTANCE)
            if (end < items.size()) addProperty("next_cursor", end.toString()) else add("next_cursor", JsonNull.INSTANCE)
        }
    }

    private fun purchaseResponse(purchase: JsonObject, confirmed: Boolean) = JsonObject().apply {
        val product = findProduct(purchase.get("in_app").asString)!!
        addProperty("id", purchase.get("id").asString)
        add("in_app", JsonObject().apply {
            add("id", product.get("id"))
            add("custom_id", product.get("custom_id"))
            add("name", product.get("name"))
        })
        add("order", purchase.get("order"))
        add("custom_parameters", purchase.get("custom_parameters"))
        if (confirmed) add("confirmed_at", purchase.get("confirmed_at"))
    }

    private fun userPurchases(user: String) = synchronized(purchases) {
        purchases.map { it.asJsonObject }.filter { it.get("user").asString == user }
    }

    private fun findPurchaseByOrder(orderId: String) = synchronized(purchases) {
        purchases.map { it.asJsonObject }.firstOrNull { it.getAsJsonObject("order").get("id").asString == orderId }
    }

    private fun findProduct(guid: String) =
        data.getAsJsonArray("in_apps").map { it.asJsonObject }.firstOrNull { it.get("id").asString == guid }

    /** The "sub" claim of the bearer token, or null without a readable one. */
    private fun userOf(exchange: HttpExchange): String? {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: return null
        val payload = token.split('.').getOrNull(1) ?: return null
        return runCatching {
            JsonParser.parseString(String(Base64.decode(payload, Base64.URL_SAFE))).asJsonObject.get("sub").asString
        }.getOrNull()
    }

    private fun respond(exchange: HttpExchange, code: Int, body: JsonElement?) {
        val bytes = body?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw?.split('&')?.filter { it.contains('=') }?.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        } ?: emptyMap()

    companion object {
        /** The server the store's pay screen stand-in reports payments to. */
        @Volatile
        var running: JalnotroServer? = null
            private set

        /** stubs/ru/jalnotro/server/jalnotro_server.json, found from the working directory up. */
        fun defaultDataFile(): File {
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val file = File(dir, "stubs/ru/jalnotro/server/jalnotro_server.json")
                if (file.isFile) return file
                dir = dir.parentFile
            }
            throw IllegalStateException("jalnotro_server.json not found")
        }
    }
}
