/*
 * Downloads the body of a URL as a byte array over HttpURLConnection, with fixed timeouts.
 */
package ru.rustore.sdk.imaging.internal

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

internal class NetworkClient {
    /**
     * Reads the whole body; a non-2xx status throws IOException.
     */
    fun load(url: String): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // Both 15-second timeouts are set before responseCode is read, because reading it
            // opens the connection.
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // For example, a 304 falls outside 200..299 and throws, so the body is never read.
            if (connection.responseCode !in 200..299) {
                throw IOException("Image request failed: ${connection.responseCode} $url")
            }
            // use closes the stream even when reading throws.
            return connection.inputStream.use { it.readBytes() }
        } finally {
            // Runs after a success, after the status throw and after a read failure.
            connection.disconnect()
        }
    }

    private companion object {
        /**
         * The limit in milliseconds for connecting and for each read, not for the whole download.
         */
        const val TIMEOUT_MS = 15_000
    }
}
