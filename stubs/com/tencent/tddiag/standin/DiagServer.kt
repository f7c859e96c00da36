// Stand-in for the TDDiag diagnosis server (GetLogConfig, UpdateLogUploadStatus) and the COS multipart upload store, on loopback (and, once asked, at the SDK's default address).
package com.tencent.tddiag.standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsExchange
import com.sun.net.httpserver.HttpsServer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.Collections
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Answers the two signed JSON calls from what they carry (AppId/Signature = hex HMAC-SHA256 of the
 * body with the app key) and stores multipart uploads signed with the credentials it handed out.
 * The server asks a guid for logs once [requestLogs] queued a command, until a success status for it.
 */
class DiagServer(private val appId: String, private val appKey: String) : Closeable {
    class Status(val uploadType: Int, val uploadStatus: Int, val taskId: String?, val cosUrl: String?,
                 val reasonType: Int, val failReason: String?)

    private class Cmd(val taskId: String, val start: Long, val end: Long)
    private class Ticket(val secretId: String, val secretKey: String, val token: String, val expired: Long)
    private class Upload(val path: String, val parts: MutableMap<Int, ByteArray> = ConcurrentHashMap())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "diag-standin").apply { isDaemon = true } }
    private val commands = ConcurrentHashMap<String, MutableList<Cmd>>()
    private val tickets = ConcurrentHashMap<String, Ticket>()
    private val uploads = ConcurrentHashMap<String, Upload>()
    val statuses: MutableList<Status> = Collections.synchronizedList(ArrayList())
    val configRequests: MutableList<JsonObject> = Collections.synchronizedList(ArrayList())
    val objects = ConcurrentHashMap<String, ByteArray>()
    val partsReceived = ConcurrentHashMap<String, Int>()

    /** Parts numbered from this on are answered 403. */
    @Volatile
    var refusePartsFrom = Int.MAX_VALUE

    val port: Int get() = server.address.port

    /** The SDK's environment for this server: HOST is in stubs/hosts. */
    val environment: String get() = "http://$HOST:$port/"

    init {
        serve(server)
    }

    private fun serve(on: HttpServer) {
        on.executor = pool
        on.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                reply(ex, 500, e.toString())
            } finally {
                ex.close()
            }
        }
        on.start()
    }

    private var tls: HttpsServer? = null
    private var tunnel: ServerSocket? = null

    /**
     * Answers at the SDK's own address too (TDDiagConfig.ENV_NORMAL, https://normal.config.example/),
     * so TDDiag reaches it however it was initialised: the JVM's proxy for that host's HTTPS tunnels
     * to this server's TLS side (certificate diag-tls.p12, which stubs/standin/truststore.p12 trusts).
     */
    fun serveDefaultAddress(): DiagServer = apply {
        val password = "standin".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            File(System.getProperty("asdk.stubs", "../../stubs"), "com/tencent/tddiag/standin/diag-tls.p12").inputStream().use { load(it, password) }
        }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }.keyManagers
        val https = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        https.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys, null, null) })
        serve(https)
        tls = https
        val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        tunnel = socket
        pool.execute {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                pool.execute { relay(client, https.address.port) }
            }
        }
        val current = ProxySelector.getDefault()
        if (current !is DefaultAddressRoute) ProxySelector.setDefault(DefaultAddressRoute(current))
        tunnelPort = socket.localPort
    }

    /** A CONNECT tunnel from the client to the TLS side. */
    private fun relay(client: Socket, port: Int): Unit = client.use {
        val input = client.getInputStream()
        var tail = 0
        while (tail != 0x0d0a0d0a) {
            val c = input.read()
            if (c < 0) return
            tail = (tail shl 8) or c
        }
        client.getOutputStream().apply { write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray()); flush() }
        Socket(InetAddress.getLoopbackAddress(), port).use { target ->
            pool.execute {
                try {
                    target.getInputStream().copyTo(client.getOutputStream())
                    client.shutdownOutput()
                } catch (e: IOException) {
                }
            }
            try {
                input.copyTo(target.getOutputStream())
            } catch (e: IOException) {
            }
        }
    }

    /** The JVM's proxy choice: HTTPS to [HOST] goes through the tunnel of the server that serves the default address. */
    private class DefaultAddressRoute(private val previous: ProxySelector?) : ProxySelector() {
        override fun select(uri: URI): List<Proxy> =
            if (uri.scheme == "https" && uri.host.equals(HOST, ignoreCase = true) && tunnelPort != 0) {
                listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress(InetAddress.getLoopbackAddress(), tunnelPort)))
            } else {
                previous?.select(uri) ?: listOf(Proxy.NO_PROXY)
            }

        override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {
            previous?.connectFailed(uri, sa, ioe)
        }
    }

    fun requestLogs(guid: String, taskId: String, startSec: Long, endSec: Long) {
        commands.getOrPut(guid) { Collections.synchronizedList(ArrayList()) }.add(Cmd(taskId, startSec, endSec))
    }

    override fun close() {
        server.stop(0)
        tls?.stop(0)
        tunnel?.close()
        pool.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val body = ex.requestBody.readBytes()
        when {
            path.endsWith("/GetLogConfig") -> signed(ex, body)?.let { getLogConfig(ex, it) }
            path.endsWith("/UpdateLogUploadStatus") -> signed(ex, body)?.let { updateStatus(ex, it) }
            path.startsWith("/cos/") -> cos(ex, path, body)
            else -> reply(ex, 404, "")
        }
    }

    private fun signed(ex: HttpExchange, body: ByteArray): JsonObject? {
        val text = String(body, Charsets.UTF_8)
        if (ex.requestHeaders.getFirst("AppId") != appId ||
            ex.requestHeaders.getFirst("Signature") != hex(hmac("HmacSHA256", appKey.toByteArray(), text))) {
            reply(ex, 401, "{\"ret\":401,\"msg\":\"bad signature\"}")
            return null
        }
        return JsonParser.parseString(text).asJsonObject
    }

    private fun getLogConfig(ex: HttpExchange, req: JsonObject) {
        configRequests.add(req)
        val guid = req.getAsJsonObject("clientInfo").get("guid").asString
        val cmds = commands[guid]?.let { synchronized(it) { it.toList() } } ?: emptyList()
        val rsp = JsonObject().apply {
            addProperty("ret", 0)
            addProperty("timestamp", System.currentTimeMillis() / 1000)
            addProperty("version", "1")
            add("pullLogCmdList", com.google.gson.JsonArray().apply {
                cmds.forEach { c ->
                    add(JsonObject().apply {
                        addProperty("taskId", c.taskId)
                        addProperty("startTimestamp", c.start)
                        addProperty("endTimestamp", c.end)
                    })
                }
            })
        }
        reply(ex, 200, rsp.toString())
    }

    private fun updateStatus(ex: HttpExchange, req: JsonObject) {
        val guid = req.getAsJsonObject("clientInfo").get("guid").asString
        val taskId = req.getAsJsonObject("pullLogCmdInfo")?.get("taskId")?.asString
        val status = req.get("uploadStatus").asInt
        statuses.add(Status(req.get("uploadType").asInt, status, taskId, req.get("cosUrl")?.asString,
            req.get("reasonType")?.asInt ?: 0, req.get("uploadFailReason")?.asString))
        val rsp = JsonObject().apply { addProperty("ret", 0) }
        when (status) {
            1 -> {
                val t = Ticket(UUID.randomUUID().toString(), UUID.randomUUID().toString(),
                    UUID.randomUUID().toString(), System.currentTimeMillis() / 1000 + 3600)
                tickets[t.secretId] = t
                rsp.add("cosSecretInfo", JsonObject().apply {
                    addProperty("secretId", t.secretId)
                    addProperty("secretKey", t.secretKey)
                    addProperty("securityToken", t.token)
                    addProperty("expiredTime", t.expired)
                })
                rsp.addProperty("urlPrefix", "${if (ex is HttpsExchange) "https" else "http"}://${ex.requestHeaders.getFirst("Host")}/cos/$guid/")
            }
            2 -> commands[guid]?.removeIf { it.taskId == taskId }
        }
        reply(ex, 200, rsp.toString())
    }

    private fun cos(ex: HttpExchange, path: String, body: ByteArray) {
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
            val kv = it.split("=", limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
        if (!cosAuthorized(ex, path, query)) {
            reply(ex, 403, "<Error><Code>AccessDenied</Code></Error>")
            return
        }
        val method = ex.requestMethod
        when {
            method == "POST" && "uploads" in query -> {
                val id = UUID.randomUUID().toString().replace("-", "")
                uploads[id] = Upload(path)
                // Only UploadId is returned here, while the COS InitiateMultipartUpload result
                // also carries Bucket and Key elements.
                reply(ex, 200, "<InitiateMultipartUploadResult><UploadId>$id</UploadId></InitiateMultipartUploadResult>")
            }
            method == "PUT" -> {
                val upload = uploads[query["uploadId"]]
                val md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body))
                // A part is refused when its Content-MD5 header is absent or does not match the
                // body, whereas COS takes an upload part without Content-MD5 and checks the digest
                // only when that header is sent.
                if (upload == null || upload.path != path || ex.requestHeaders.getFirst("Content-MD5") != md5) {
                    reply(ex, 403, "<Error><Code>AccessDenied</Code></Error>")
                    return
                }
                val partNumber = query.getValue("partNumber").toInt()
                if (partNumber >= refusePartsFrom) {
                    reply(ex, 403, "<Error><Code>AccessDenied</Code></Error>")
                    return
                }
                upload.parts[partNumber] = body
                partsReceived.merge(path, 1, Int::plus)
                ex.responseHeaders.add("ETag", "\"${etag(body)}\"")
                reply(ex, 200, "")
            }
            method == "GET" -> {
                val upload = uploads[query["uploadId"]] ?: return reply(ex, 404, "<Error><Code>NoSuchUpload</Code></Error>")
                // Each listed part has only PartNumber and ETag here, while the COS ListParts
                // result also gives each part's size and last-modified time, along with the
                // bucket, key and upload id.
                reply(ex, 200, "<ListPartsResult>" + upload.parts.toSortedMap().entries.joinToString("") { (n, b) ->
                    "<Part><PartNumber>$n</PartNumber><ETag>\"${etag(b)}\"</ETag></Part>"
                } + "</ListPartsResult>")
            }
            method == "POST" -> {
                val upload = uploads[query["uploadId"]] ?: return reply(ex, 404, "<Error><Code>NoSuchUpload</Code></Error>")
                val listed = Regex("<PartNumber>(\\d+)</PartNumber><ETag>([^<]*)</ETag>")
                    .findAll(String(body, Charsets.UTF_8)).map { it.groupValues[1].toInt() to it.groupValues[2] }.toList()
                val ok = listed.isNotEmpty() && listed.map { it.first } == (1..upload.parts.size).toList() &&
                    listed.all { (n, tag) -> upload.parts[n]?.let { "\"${etag(it)}\"" == tag.replace("&quot;", "\"") } == true }
                if (!ok) {
                    reply(ex, 400, "<Error><Code>InvalidPart</Code></Error>")
                    return
                }
                val out = ByteArrayOutputStream()
                listed.forEach { out.write(upload.parts.getValue(it.first)) }
                objects[path] = out.toByteArray()
                uploads.remove(query["uploadId"])
                // The COS CompleteMultipartUploadResult names the object's location, bucket, key
                // and ETag, but this one is empty.
                reply(ex, 200, "<CompleteMultipartUploadResult/>")
            }
            else -> reply(ex, 405, "")
        }
    }

    /** Recomputes the q-signature from the listed params and headers with the issued secret key. */
    private fun cosAuthorized(ex: HttpExchange, path: String, query: Map<String, String>): Boolean {
        val auth = (ex.requestHeaders.getFirst("Authorization") ?: return false).split("&").associate {
            val kv = it.split("=", limit = 2)
            kv[0] to kv.getOrElse(1) { "" }
        }
        val ticket = tickets[auth["q-ak"]] ?: return false
        if (ex.requestHeaders.getFirst("x-cos-security-token") != ticket.token) return false
        val keyTime = auth["q-key-time"] ?: return false
        // Only the end of q-key-time is checked against the clock, and q-sign-time and
        // q-sign-algorithm are never read here, while COS also refuses a request whose q-sign-time
        // has passed.
        if (keyTime.substringAfter(';').toLong() < System.currentTimeMillis() / 1000) return false
        fun enc(v: String) = URLEncoder.encode(v, "UTF-8")
        val params = TreeMap<String, String>()
        auth["q-url-param-list"].orEmpty().split(";").filter { it.isNotEmpty() }.forEach { k ->
            params[k] = enc(query.entries.firstOrNull { it.key.lowercase() == k }?.value ?: return false)
        }
        val headers = TreeMap<String, String>()
        auth["q-header-list"].orEmpty().split(";").filter { it.isNotEmpty() }.forEach { k ->
            val v = ex.requestHeaders.getFirst(k) ?: return false
            headers[k] = enc(if (k == "host") v.substringBefore(':') else v)
        }
        val http = "${ex.requestMethod.lowercase()}\n$path\n" +
            params.entries.joinToString("&") { "${it.key}=${it.value}" } + "\n" +
            headers.entries.joinToString("&") { "${it.key}=${it.value}" } + "\n"
        val src = "sha1\n$keyTime\n${hex(MessageDigest.getInstance("SHA-1").digest(http.toByteArray()))}\n"
        val signKey = hex(hmac("HmacSHA1", ticket.secretKey.toByteArray(), keyTime))
        return hex(hmac("HmacSHA1", signKey.toByteArray(), src)) == auth["q-signature"]
    }

    private fun etag(b: ByteArray) = hex(MessageDigest.getInstance("MD5").digest(b))

    private fun hmac(alg: String, key: ByteArray, msg: String): ByteArray =
        Mac.getInstance(alg).run { init(SecretKeySpec(key, alg)); doFinal(msg.toByteArray()) }

    private fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }

    companion object {
        const val HOST = "normal.config.example"

        @Volatile
        private var tunnelPort = 0
    }

    private fun reply(ex: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }
}
