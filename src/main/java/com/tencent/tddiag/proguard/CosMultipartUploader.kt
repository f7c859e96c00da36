/*
 * Signs and sends the HTTP requests of a COS multipart upload, parses the XML replies, and reports
 * every failure as an IOException. To upload, a caller takes the upload id from the initiation
 * reply with parseUploadId, sends each chunk with uploadPart and keeps the ETag it returns, can
 * call listParts to recover the ETags of parts already on the server, and ends with
 * completeMultipartUpload, passing all ETags in part order. Each request method follows the same
 * steps: it fills two sorted maps with lowercase parameter and header names, adds the real headers
 * to an OkHttp builder, and signs both maps with buildAuthorization. It then attaches the security
 * token, if there is one, and runs the call synchronously. The object holds no mutable state
 * between calls.
 */
package com.tencent.tddiag.proguard

import android.net.Uri
import android.os.SystemClock
import android.util.Xml
import com.tencent.tddiag.protocol.TmpCosSecretInfo
import com.tencent.tddiag.util.AlgorithmUtil
import com.tencent.tddiag.util.LogUtil
import com.tencent.tddiag.util.RequestUtil
import java.io.IOException
import java.io.StringReader
import java.io.StringWriter
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

object CosMultipartUploader {

    @JvmField
    val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ENGLISH)

    // Builds the COS sha1 request signature from the sorted params and headers.
    fun buildAuthorization(
        method: String,
        path: String,
        paramTreeMap: TreeMap<String, String>?,
        headTreeMap: TreeMap<String, String>,
        tmpCosSecretInfo: TmpCosSecretInfo
    ): String {
        // The same keyTime string is sent as both q-sign-time and q-key-time, so the signature is
        // valid from the current server time until the credential's expiredTime.
        val keyTime = "${RequestUtil.getServerTime()};${tmpCosSecretInfo.expiredTime}"
        LogUtil.d("tddiag.cos", "keyTIme=$keyTime")
        // Four lines, each ending in a newline: method, path, sorted params and sorted headers,
        // written as k=v and joined with "&". For example, a GET of /a.zip with uploadid=abc
        // produces "get\n/a.zip\nuploadid=abc\ncontent-type=application%2Fzip&host=h\n". A null
        // param map gives an empty third line.
        val httpString = "$method\n$path\n${
            paramTreeMap?.map { (k, v) -> "$k=$v" }?.joinToString("&") ?: ""
        }\n${
            headTreeMap.map { (k, v) -> "$k=$v" }.joinToString("&")
        }\n"
        LogUtil.d("tddiag.cos", "formatString=$httpString")
        val formatSha1 = AlgorithmUtil.toHexString(AlgorithmUtil.getSha1(httpString))
        LogUtil.d("tddiag.cos", "formatSha1=$formatSha1")
        val src = "sha1\n$keyTime\n$formatSha1\n"
        LogUtil.d("tddiag.cos", "src=$src")
        // The signing key is derived by HMAC-SHA1 from keyTime and the secret key, and its hex
        // string then keys the HMAC over src. A null secretKey throws NullPointerException here.
        val signKey = AlgorithmUtil.toHexString(AlgorithmUtil.getHmacSha1(keyTime, tmpCosSecretInfo.secretKey!!))
        LogUtil.d("tddiag.cos", "signKey ready")
        val signature = AlgorithmUtil.toHexString(AlgorithmUtil.getHmacSha1(src, signKey))
        LogUtil.d("tddiag.cos", "signature=$signature")
        // The key lists are joined with ";" in the same sorted order used in httpString, so the
        // server can rebuild the string that was signed.
        val paramKeys = paramTreeMap?.keys?.joinToString(";") ?: ""
        LogUtil.d("tddiag.cos", "paramKeys=$paramKeys")
        val headKeys = headTreeMap.keys.joinToString(";")
        LogUtil.d("tddiag.cos", "headerKeys=$headKeys")
        return "q-sign-algorithm=sha1" +
                "&q-ak=${tmpCosSecretInfo.secretId}" +
                "&q-sign-time=$keyTime" +
                "&q-key-time=$keyTime" +
                "&q-header-list=$headKeys" +
                "&q-url-param-list=$paramKeys" +
                "&q-signature=$signature"
    }

    /**
     * The key is lowercased and the value form-encoded only for signing. The request URL is built
     * separately with the raw value.
     */
    fun addEncodedParam(key: String, value: String, toMap: TreeMap<String, String>) {
        toMap[key.lowercase()] = URLEncoder.encode(value, "UTF-8")
    }

    /**
     * With a null request the header is only signed and not added. Host is passed this way because
     * OkHttp sets the Host header itself from the URL.
     */
    fun addHeader(key: String, value: String, request: Request.Builder?, map: TreeMap<String, String>) {
        request?.addHeader(key, value)
        map[key.lowercase()] = URLEncoder.encode(value, "UTF-8")
    }

    /**
     * Returns the text of the first UploadId element. If that element is missing or empty, or the
     * XML can't be parsed, it throws an IOException carrying the raw reply.
     */
    fun parseUploadId(xmlString: String): String {
        try {
            val xml = Xml.newPullParser()
            xml.setInput(StringReader(xmlString))
            var eventType = xml.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (xml.name == "UploadId") {
                            if (xml.next() == XmlPullParser.TEXT) {
                                xml.text?.takeIf { it.isNotEmpty() }?.let { return it }
                            }
                            // An UploadId element with no text stops the scan, so the method
                            // throws instead of looking for a later UploadId.
                            break
                        }
                    }
                }
                eventType = xml.next()
            }
        } catch (e: XmlPullParserException) {
        } catch (e: IOException) {
        }
        throw IOException("parse uploadId error $xmlString")
    }

    /**
     * Expects the parser to sit on a Part start tag, and reads up to the matching Part end tag. If
     * a tag repeats, its last value wins. Parse errors and a non-numeric PartNumber are swallowed,
     * and the values read so far are returned; the defaults are 0 and "", which parsePartEtags
     * rejects.
     */
    fun getPart(parser: XmlPullParser): Pair<Int, String> {
        var partNumber = 0
        var etag = ""
        try {
            var configChange = parser.next()
            while (configChange != XmlPullParser.END_DOCUMENT) {
                when (configChange) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "PartNumber" -> {
                                if (parser.next() == XmlPullParser.TEXT) {
                                    partNumber = parser.text.toInt()
                                }
                            }
                            "ETag" -> if (parser.next() == XmlPullParser.TEXT) {
                                etag = parser.text
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "Part") {
                            return Pair(partNumber, etag)
                        }
                    }
                }
                configChange = parser.next()
            }
        } catch (e: XmlPullParserException) {
        } catch (e: IOException) {
        } catch (e: NumberFormatException) {
        }
        return Pair(partNumber, etag)
    }

    /**
     * Puts the ETag of part i at index i-1. For total=3 and a reply listing parts 1 and 3, the
     * result is [etag1, null, etag3], so null marks a part the server doesn't have.
     */
    fun parsePartEtags(xmlString: String, total: Int): Array<String?> {
        val etagList = arrayOfNulls<String>(total)
        for (i in 0 until total) {
            etagList[i] = null
        }

        try {
            val xml = Xml.newPullParser()
            xml.setInput(StringReader(xmlString))
            var eventType = xml.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (xml.name == "Part") {
                            val part = getPart(xml)
                            val i = part.first
                            val etag = part.second
                            // A part number outside 1..total, or an empty ETag, fails the whole
                            // parse. This IOException isn't caught by the catch below, so it
                            // reaches the caller as is.
                            if (i in 1..total && etag.isNotEmpty()) {
                                etagList[i - 1] = etag
                            } else {
                                throw IOException("parse upload list error")
                            }
                        }
                    }
                }

                // After getPart the parser sits on the Part end tag, so the next event follows
                // that part.
                eventType = xml.next()
            }
        } catch (e: XmlPullParserException) {
            throw IOException("parse upload list error")
        }

        return etagList
    }

    /**
     * Sends a GET for the given uploadId and returns partCount slots of ETags, with null for parts
     * not found on the server.
     */
    fun listParts(
        tmpCosSecretInfo: TmpCosSecretInfo,
        cosPath: String, uploadId: String,
        partCount: Int
    ): Array<String?> {
        LogUtil.i("tddiag.cos", "list multipart upload")
        val endpoint = cosPath
        val paramTreeMap = TreeMap<String, String>()
        val headTreeMap = TreeMap<String, String>()
        // The URL carries the raw uploadId, while the signed parameter holds its form-encoded
        // value.
        val fullUrl = "$endpoint?uploadId=$uploadId"

        addEncodedParam("uploadId", uploadId, paramTreeMap)

        val client = Request.Builder()
            .url(fullUrl)

        // Only the host and path of cosPath are used for signing. A URL without either throws
        // before any request is sent.
        val url = Uri.parse(endpoint)
        val host = url.host ?: throw IOException("Invalid url $endpoint")
        val path = url.path ?: throw IOException("Invalid url $endpoint")

        addHeader("Host", host, null, headTreeMap)
        addHeader("Content-Type", "application/zip", client, headTreeMap)

        val authorization = buildAuthorization("get", path, paramTreeMap, headTreeMap, tmpCosSecretInfo)
        client.addHeader("Authorization", authorization)
        val securityToken = tmpCosSecretInfo.securityToken
        // The token is added after signing, so it isn't in the signed header list.
        if (!securityToken.isNullOrEmpty()) {
            client.addHeader("x-cos-security-token", tmpCosSecretInfo.securityToken!!)
        }

        // Despite its name, client is the request builder; get() only sets the method.
        client.get()


        val client2 = OkHttpClient.Builder()
            .addInterceptor(RetryInterceptor(3))
            .build()
        val response = client2.newCall(client.build()).execute()
        return response.use { rsp ->
            val rspString = rsp.body?.use { it.string() }
            // A non-2xx code and an empty body both count as failure, and the code and body go
            // into the message.
            if (!rsp.isSuccessful || rspString.isNullOrEmpty()) {
                throw IOException("list multipart error code=${rsp.code} rsp=$rspString")
            }
            parsePartEtags(rspString, partCount)
        }
    }

    /**
     * Sends one chunk as a PUT and returns the ETag the server gives for it. Content-Length and
     * Content-MD5 are both signed, so they must be added before buildAuthorization.
     */
    fun uploadPart(
        tmpCosSecretInfo: TmpCosSecretInfo,
        cosPath: String,
        uploadId: String,
        partId: String,
        part: ByteArray
    ): String {
        LogUtil.i("tddiag.cos", "upload part $partId of $cosPath")
        val startTime = SystemClock.elapsedRealtime()

        val endpoint = cosPath
        val paramTreeMap = TreeMap<String, String>()
        val headTreeMap = TreeMap<String, String>()
        val fullUrl = "$endpoint?partNumber=$partId&uploadId=$uploadId"

        addEncodedParam("partNumber", partId, paramTreeMap)
        addEncodedParam("uploadId", uploadId, paramTreeMap)

        val client = Request.Builder()
            .url(fullUrl)

        val url = Uri.parse(endpoint)
        val host = url.host ?: throw IOException("Invalid url $endpoint")
        val path = url.path ?: throw IOException("Invalid url $endpoint")

        addHeader("Host", host, null, headTreeMap)
        addHeader("Content-Type", "application/zip", client, headTreeMap)
        addHeader("Content-Length", part.size.toString(), client, headTreeMap)
        // Content-MD5 is the base64 form of the raw MD5 bytes of the chunk.
        addHeader("Content-MD5", AlgorithmUtil.toBase64(AlgorithmUtil.getMd5(part)), client, headTreeMap)

        val authorization = buildAuthorization("put", path, paramTreeMap, headTreeMap, tmpCosSecretInfo)
        client.addHeader("Authorization", authorization)
        val securityToken = tmpCosSecretInfo.securityToken
        if (!securityToken.isNullOrEmpty()) {
            client.addHeader("x-cos-security-token", tmpCosSecretInfo.securityToken!!)
        }

        // The body has no media type, so the Content-Type header set above is the only one.
        client.put(RequestBody.create(null, part))

        // This client has longer timeouts than the other two, since it carries the part body.
        val client2 = OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(RetryInterceptor(3))
            .build()
        val response = client2.newCall(client.build()).execute()
        return response.use { rsp ->
            if (rsp.isSuccessful) {
                // A 2xx reply without a non-empty ETag header falls through to the error path
                // below.
                rsp.header("ETag")?.takeIf { it.isNotEmpty() }?.let {
                    LogUtil.i("tddiag.cos", "upload part finish $partId cost ${SystemClock.elapsedRealtime() - startTime}ms")
                    return it
                }
            }

            val code = rsp.code
            val rspString = rsp.body?.use { it.string() }
            throw IOException("upload part error code=$code rsp=$rspString")
        }
    }

    /**
     * Posts the XML list of parts that ends the upload. The etags array must be in part order,
     * because part numbers come from the array positions.
     */
    fun completeMultipartUpload(
        tmpCosSecretInfo: TmpCosSecretInfo,
        cosPath: String,
        uploadId: String,
        etags: Array<String>
    ) {
        LogUtil.i("tddiag.cos", "complete multipart upload of $cosPath")
        val endpoint = cosPath
        val paramTreeMap = TreeMap<String, String>()
        val headTreeMap = TreeMap<String, String>()
        val fullUrl = "$endpoint?uploadId=$uploadId"

        addEncodedParam("uploadId", uploadId, paramTreeMap)

        val client = Request.Builder()
            .url(fullUrl)

        val url = Uri.parse(endpoint)
        val host = url.host ?: throw IOException("Invalid url $endpoint")
        val path = url.path ?: throw IOException("Invalid url $endpoint")

        addHeader("Host", host, null, headTreeMap)
        addHeader("Content-Type", "application/xml", client, headTreeMap)

        // Builds, for example,
        // <CompleteMultipartUpload><Part><PartNumber>1</PartNumber><ETag>e1</ETag></Part>...</CompleteMultipartUpload>,
        // with one Part for each etag.
        val xmlString = StringWriter().use {
            val xmlSer = Xml.newSerializer()
            xmlSer.setOutput(it)
            xmlSer.startDocument("utf-8", null)
            xmlSer.startTag(null, "CompleteMultipartUpload")
            // Numbering starts at 1: etags[0] becomes part 1 and etags[1] becomes part 2.
            var partNumber = 0
            etags.forEach { etag ->
                partNumber += 1
                xmlSer.startTag(null, "Part")
                    .startTag(null, "PartNumber")
                    .text(partNumber.toString())
                    .endTag(null, "PartNumber")
                    .startTag(null, "ETag")
                    .text(etag)
                    .endTag(null, "ETag")
                    .endTag(null, "Part")
            }
            xmlSer.endTag(null, "CompleteMultipartUpload")
            xmlSer.endDocument()
            it.flush()
            it.toString()
        }

        // Length and MD5 come from the finished XML string, which is why the body is built before
        // these headers and before signing.
        addHeader("Content-Length", xmlString.length.toString(), client, headTreeMap)
        addHeader("Content-MD5", AlgorithmUtil.toBase64(AlgorithmUtil.getMd5(xmlString)), client, headTreeMap)

        val authorization = buildAuthorization("post", path, paramTreeMap, headTreeMap, tmpCosSecretInfo)
        client.addHeader("Authorization", authorization)
        val securityToken = tmpCosSecretInfo.securityToken
        if (!securityToken.isNullOrEmpty()) {
            client.addHeader("x-cos-security-token", tmpCosSecretInfo.securityToken!!)
        }

        client.post(RequestBody.create(null, xmlString))

        val client2 = OkHttpClient.Builder()
            .addInterceptor(RetryInterceptor(3))
            .build()
        val response = client2.newCall(client.build()).execute()
        // Any 2xx reply counts as success; otherwise the code and body go into the IOException.
        response.use { rsp ->
            if (rsp.isSuccessful) {
                LogUtil.i("tddiag.cos", "upload multipart finish")
                return
            } else {
                val code = rsp.code
                val rspString = rsp.body?.use { it.string() }
                throw IOException("complete multipart error code=$code rsp=$rspString")
            }
        }
    }
}
