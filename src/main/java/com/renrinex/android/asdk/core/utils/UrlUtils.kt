/*
 * Appends query pairs to a URL as raw "key=value" text joined by "&", without encoding.
 */
package com.renrinex.android.asdk.core.utils

import java.net.URI

object UrlUtils {
    private fun formatPair(pair: Pair<String, String>): CharSequence {
        return "${pair.first}=${pair.second}"
    }

    /**
     * URI parsing decides the separator, so "/p?a=1" with ("b","2") gives "/p?a=1&b=2". A string
     * URI rejects throws URISyntaxException. An empty list leaves a trailing "?" or "&".
     */
    fun appendQuery(url: String, newQueryPairs: List<Pair<String, String>>): String {
        val newQueryString = newQueryPairs.joinToString("&", transform = ::formatPair)
        val existingQuery = URI(url).query
        return if (existingQuery != null) {
            "$url&$newQueryString"
        } else {
            "$url?$newQueryString"
        }
    }
}
