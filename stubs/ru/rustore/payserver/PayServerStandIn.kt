// Stand-in for the RuStore payment server: HTTPS on 127.0.0.1, answers signed with its own RSA key.
package ru.rustore.payserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Signature
import java.util.Base64
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves sessions, the public keys, the purchases of [dataFile] and new purchases. Every new
 * purchase is unpaid unless [markPaid] named its order id first. A purchase of a product marked
 * `securityCheck` names the security check page (`captcha/<purchaseId>`) until that page is
 * passed. A purchase's discount (`v1/monetization/api/purchase/<id>/discount`) takes the coupons
 * its product lists and the bonuses of the data file's `bonusBalance`. Host names: `api.pay.example`
 * (sessions, keys, purchases) and `api.catalog.example` (catalog gateway), both at [port].
 */
class PayServerStandIn(dataFile: File, tlsKeyStore: File) : Closeable {

    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val purchases: MutableList<JSONObject> = JSONObject(dataFile.readText()).getJSONArray("purchases")
        .let { array -> (0 until array.length()).mapTo(mutableListOf()) { array.getJSONObject(it) } }
    private val products: JSONObject = JSONObject(dataFile.readText()).optJSONObject("products") ?: JSONObject()
    private val paymentMethods: JSONArray = JSONObject(dataFile.readText()).optJSONArray("paymentMethods") ?: JSONArray()
    private val bonusBalance: Long = JSONObject(dataFile.readText()).optLong("bonusBalance")
    private val paidOrders = mutableSetOf<String>()
    private val securityChecked = mutableSetOf<String>()
    private val tokens = mutableSetOf<String>()
    private var signatureKey: java.security.PrivateKey = keyPair.private

    private val server: HttpsServer = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val port: Int get() = server.address.port
    val payUrl: String get() = "https://api.pay.example:$port/"
    val catalogUrl: String get() = "https://api.catalog.example:$port/product-catalog-gateway/"

    init {
        val password = TLS_PASSWORD.toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply { tlsKeyStore.inputStream().use { load(it, password) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, password) }.keyManagers
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, JSONObject().put("code", "INTERNAL").put("message", e.toString()), signed = false)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    /** A test's own call: the next purchase with this order id is paid. */
    @Synchronized
    fun markPaid(orderId: String) {
        paidOrders += orderId
        purchases.filter { it.optString("orderId") == orderId && it.getString("status") == "INVOICE_CREATED" }
            .forEach { it.put("status", paidStatus(it)) }
    }

    /** A test's own call: the purchase [purchaseId] is paid. */
    @Synchronized
    fun markPurchasePaid(purchaseId: String) {
        purchase(purchaseId)?.let { it.put("status", paidStatus(it)) }
    }

    /** A test's own call: the newest unpaid subscription purchase (the one a subscription update opened) is paid. */
    @Synchronized
    fun markSubscriptionPaid() {
        purchases.lastOrNull { it.getString("productType") == "SUBSCRIPTION" && it.getString("status") == "INVOICE_CREATED" }
            ?.let { it.put("status", paidStatus(it)) }
    }

    /** A paid subscription is active. */
    private fun paidStatus(purchase: JSONObject) = if (purchase.getString("productType") == "SUBSCRIPTION") "ACTIVE" else "PAID"

    /** A test's own call: answers are signed from now on with a key the server does not publish. */
    @Synchronized
    fun signWithUnpublishedKey() {
        signatureKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private
    }

    /** What the security check page does once its check is passed: the purchase needs no more checks. */
    @Synchronized
    fun passSecurityCheck(purchaseId: String) {
        securityChecked += purchaseId
    }

    @Synchronized
    fun purchase(purchaseId: String): JSONObject? = purchases.firstOrNull { it.getString("purchaseId") == purchaseId }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        when {
            path == "/api/v1/keys/public" -> reply(exchange, 200, JSONObject().put("body", JSONArray().put(publicKey())), signed = false)
            path == "/api/v1/session/anonymous" || path == "/api/v1/session/authorized" -> {
                val request = JSONObject(body)
                if (request.optString("consoleApplicationId").isEmpty()) {
                    return reply(exchange, 400, JSONObject().put("code", "BAD_REQUEST"))
                }
                val token = UUID.randomUUID().toString().also { tokens += it }
                val session = JSONObject()
                    .put("paymentBaseUrl", payUrl)
                    .put("payToken", token)
                    .put("sandboxEnabled", true)
                    .put("whiteLabelEnabled", false)
                if (path.endsWith("authorized")) session.put("config", JSONObject().put("featureLoyaltyEnabled", "true"))
                reply(exchange, 200, JSONObject().put("body", session))
            }
            // the security check page: its buttons call the SDK's bridge "Android"
            path.startsWith("/captcha/") && exchange.requestMethod == "GET" -> {
                val page = "<html><body><script>function pass(){fetch('$path/passed'," +
                    "{method:'POST'}).then(function(r){if(r.ok)Android.handleSuccessPassing();" +
                    "else Android.handleError('check failed: '+r.status)})}</script>" +
                    "<button onclick=\"pass()\">I am not a robot</button>" +
                    "<button onclick=\"Android.close()\">Close</button></body></html>"
                val bytes = page.toByteArray()
                exchange.responseHeaders.add("Content-Type", "text/html")
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            path.startsWith("/captcha/") && path.endsWith("/passed") && exchange.requestMethod == "POST" -> {
                val purchaseId = path.split("/")[2]
                purchase(purchaseId) ?: return reply(exchange, 404, JSONObject().put("code", "NOT_FOUND"))
                passSecurityCheck(purchaseId)
                reply(exchange, 200, JSONObject().put("body", JSONObject()))
            }
            !authorized(exchange) -> reply(exchange, 401, JSONObject().put("code", "UNAUTHORIZED"))
            path == "/api/v1/purchases" && exchange.requestMethod == "GET" -> {
                val productType = queryParam(exchange, "productType")
                val list = purchases.filter { productType == null || it.getString("productType") == productType }
                reply(exchange, 200, JSONObject().put("body", JSONObject().put("purchases", JSONArray(list))))
            }
            path == "/api/v1/purchases" && exchange.requestMethod == "POST" -> {
                val request = JSONObject(body)
                val orderId = request.optString("orderId").takeIf { it.isNotEmpty() }
                val number = purchases.size + 1
                val purchase = JSONObject()
                    .put("purchaseId", "p-new-$number")
                    .put("productId", request.getString("productId"))
                    .put("invoiceId", "inv-new-$number")
                    .put("orderId", orderId)
                    .put("purchaseType", request.optString("purchaseType", "ONE_STEP"))
                    .put("productType", "CONSUMABLE_PRODUCT")
                    .put("status", if (orderId != null && orderId in paidOrders) "PAID" else "INVOICE_CREATED")
                    .put("quantity", request.optInt("quantity", 1))
                    .put("developerPayload", request.opt("developerPayload"))
                    .put("appUserEmail", request.opt("appUserEmail"))
                    .put("sandbox", true)
                products.optJSONObject(request.getString("productId"))?.let { product ->
                    product.keys().forEach { purchase.put(it, product.get(it)) }
                }
                purchases += purchase
                reply(exchange, 200, JSONObject().put("body", purchase))
            }
            path.startsWith("/api/v1/purchases/") && path.split("/").size == 5 && exchange.requestMethod == "GET" -> {
                val purchase = purchase(path.split("/")[4])
                    ?: return reply(exchange, 404, JSONObject().put("code", "NOT_FOUND"))
                val id = purchase.getString("purchaseId")
                if (purchase.optBoolean("securityCheck") && id !in securityChecked) {
                    return reply(exchange, 200, JSONObject().put("body", JSONObject(purchase.toString())
                        .put("securityCheckUrl", "${payUrl}captcha/$id")))
                }
                reply(exchange, 200, JSONObject().put("body", purchase))
            }
            path.startsWith("/api/v1/purchases/") && path.endsWith("/payment-methods") -> {
                purchase(path.split("/")[4]) ?: return reply(exchange, 404, JSONObject().put("code", "NOT_FOUND"))
                val methods = JSONObject().put("availablePaymentMethods", paymentMethods)
                reply(exchange, 200, JSONObject().put("body", JSONObject().put("paymentMethods", methods)))
            }
            path.startsWith("/api/v1/purchases/") && path.endsWith("/payments") && exchange.requestMethod == "POST" -> {
                // a payment is started, never made: the page it names pays nothing
                val purchase = purchase(path.split("/")[4])
                    ?: return reply(exchange, 404, JSONObject().put("code", "NOT_FOUND"))
                val type = JSONObject(body).getString("type")
                // a bound bank pays only by its own binding id
                val bindingId = JSONObject(body).optString("bindingId").takeIf { it.isNotEmpty() }
                if ((0 until paymentMethods.length()).map { paymentMethods.getJSONObject(it) }
                        .none { it.getString("type") == type && (bindingId == null || it.optString("bindingId") == bindingId) }) {
                    return reply(exchange, 400, JSONObject().put("code", "UNKNOWN_PAYMENT_METHOD"))
                }
                val url = "https://pay.example/${type.lowercase()}/${purchase.getString("invoiceId")}"
                val payment = JSONObject().put("paymentUrl", url).put("purchaseId", purchase.getString("purchaseId"))
                    .put("invoiceId", purchase.getString("invoiceId")).put("purchaseType", purchase.getString("purchaseType"))
                reply(exchange, 200, JSONObject().put("body", payment))
            }
            // the receipt goes to an address that looks like one; the purchase keeps it
            path.startsWith("/api/v1/purchases/") && path.endsWith("/receipt") && exchange.requestMethod == "POST" -> {
                val purchase = purchase(path.split("/")[4])
                    ?: return reply(exchange, 404, JSONObject().put("code", "NOT_FOUND"))
                val email = JSONObject(body).optString("email")
                if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) {
                    return reply(exchange, 400, JSONObject().put("code", "INVALID_EMAIL").put("message", "Invalid e-mail: $email"))
                }
                purchase.put("receiptEmail", email)
                reply(exchange, 200, JSONObject().put("body", JSONObject()))
            }
            // the purchase's discount: the coupons its product offers, the one a request selects
            // (none: the selection stands) and the price that leaves
            path.startsWith("/v1/monetization/api/purchase/") && path.endsWith("/discount") && exchange.requestMethod == "POST" -> {
                val purchase = purchase(path.split("/")[5])
                    ?: return reply(exchange, 404, JSONObject().put("code", "NOT_FOUND"))
                // a purchase no longer awaiting payment keeps the discount it was paid with
                if (purchase.getString("status") != "INVOICE_CREATED") {
                    return reply(exchange, 409, JSONObject().put("code", "WRONG_STATUS"))
                }
                val available = purchase.optJSONArray("coupons") ?: JSONArray()
                val coupons = (0 until available.length()).map { available.getJSONObject(it) }
                JSONObject(body).optJSONArray("selectedCoupons")?.let { selected ->
                    val ids = (0 until selected.length()).map { selected.getString(it) }
                    if (ids.any { id -> coupons.none { it.getString("id") == id } }) {
                        return reply(exchange, 400, JSONObject().put("code", "UNKNOWN_COUPON"))
                    }
                    purchase.put("selectedCoupons", JSONArray(ids))
                }
                val selectedIds = purchase.optJSONArray("selectedCoupons")
                    ?.let { ids -> (0 until ids.length()).map { ids.getString(it) } } ?: emptyList()
                // the bonuses a request withdraws or accrues (none: as they stand, accrued at first)
                JSONObject(body).optJSONObject("bonuses")?.let { purchase.put("bonusesState", it.getString("state")) }
                val bonusesState = purchase.optString("bonusesState", "ACCRUAL")
                val fullPrice = purchase.optLong("price")
                val couponDiscount = fullPrice * coupons.filter { it.getString("id") in selectedIds }.sumOf { it.getLong("nominal") } / 100
                // the balance pays at most what the coupons leave; a purchase paid in money accrues 5%
                val withdrawAmount = minOf(bonusBalance, fullPrice - couponDiscount)
                val bonusesDiscount = if (bonusesState == "WITHDRAWAL") withdrawAmount else 0
                val amountToPay = fullPrice - couponDiscount - bonusesDiscount
                purchase.put("amountToPay", amountToPay)
                val summary = JSONObject().put("fullPrice", fullPrice).put("couponDiscount", couponDiscount)
                    .put("bonusesDiscount", bonusesDiscount).put("amountToPay", amountToPay).put("totalDiscount", couponDiscount + bonusesDiscount)
                val couponsBlock = JSONObject().put("available", available).put("state", "UNLOCKED")
                    .put("selected", JSONArray(selectedIds.map { JSONObject().put("id", it) }))
                val bonusesBlock = JSONObject().put("availableBonuses", bonusBalance).put("state", bonusesState)
                    .put("withdrawAmount", withdrawAmount).put("availableForWithdrawal", withdrawAmount)
                    .put("accrualAmount", if (bonusesState == "ACCRUAL") amountToPay / 20 else 0)
                val discount = JSONObject().put("coupons", couponsBlock).put("summary", summary)
                if (bonusBalance > 0) discount.put("bonuses", bonusesBlock)
                reply(exchange, 200, JSONObject().put("body", discount))
            }
            path.startsWith("/api/v1/purchases/") && path.endsWith("/acknowledgement") -> {
                val purchase = purchase(path.split("/")[4])
                    ?: return reply(exchange, 404, JSONObject().put("code", "NOT_FOUND"))
                val state = when (purchase.getString("status")) {
                    "CONFIRMED" -> "ACKNOWLEDGED"
                    "PAID" -> "PENDING"
                    else -> "UNKNOWN"
                }
                reply(exchange, 200, JSONObject().put("body", JSONObject().put("acknowledgementState", state)))
            }
            path.startsWith("/product-catalog-gateway/api/v1/purchases/") && path.endsWith("/cancellation") -> {
                val purchase = purchase(path.split("/")[5])
                    ?: return reply(exchange, 404, JSONObject().put("code", "NOT_FOUND"))
                if (purchase.getString("status") != "INVOICE_CREATED") {
                    return reply(exchange, 409, JSONObject().put("code", "WRONG_STATUS"))
                }
                purchase.put("status", "CANCELLED")
                reply(exchange, 200, JSONObject().put("body", JSONObject()))
            }
            else -> reply(exchange, 404, JSONObject().put("code", "NOT_FOUND"))
        }
    }

    private fun authorized(exchange: HttpExchange): Boolean =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") in tokens

    private fun queryParam(exchange: HttpExchange, name: String): String? =
        exchange.requestURI.query?.split("&")?.map { it.split("=", limit = 2) }
            ?.firstOrNull { it[0] == name }?.getOrNull(1)

    private fun publicKey(): JSONObject {
        val pem = "-----BEGIN PUBLIC KEY-----\n" +
            Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(keyPair.public.encoded) +
            "\n-----END PUBLIC KEY-----"
        return JSONObject().put("id", KEY_ID).put("value", pem)
    }

    private fun reply(exchange: HttpExchange, code: Int, json: JSONObject, signed: Boolean = true) {
        val bytes = json.toString().toByteArray()
        if (signed) {
            val signature = Signature.getInstance("SHA256withRSA").apply {
                initSign(signatureKey)
                update(bytes)
            }.sign()
            exchange.responseHeaders.add("Signature-Key-Id", KEY_ID)
            exchange.responseHeaders.add("Signature", Base64.getEncoder().encodeToString(signature))
        }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() {
        server.stop(0)
    }

    companion object {
        const val KEY_ID = "standin-key-1"
        const val TLS_PASSWORD = "standin"

        /**
         * Starts the stand-in with the data file and TLS key of `stubs/` (system property
         * `asdk.stubs`) and points the SDK's hosts at it.
         */
        fun start(): PayServerStandIn {
            val dir = File(System.getProperty("asdk.stubs"), "ru/rustore/payserver")
            val server = PayServerStandIn(File(dir, "purchases.json"), File(dir, "standin-tls.p12"))
            System.setProperty("ru.rustore.sdk.pay.AnonymousSessionHostProvider", server.payUrl)
            System.setProperty("ru.rustore.sdk.pay.PublicKeyHostProvider", server.payUrl)
            System.setProperty("ru.rustore.sdk.pay.ProductCatalogGatewayHostProvider", server.catalogUrl)
            return server
        }
    }
}
