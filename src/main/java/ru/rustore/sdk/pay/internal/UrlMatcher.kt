package ru.rustore.sdk.pay.internal

import android.net.Uri
import android.webkit.WebResourceRequest

/**
 * Whether a web view's request is for the page at a URL, its query aside.
 */
internal class UrlMatcher {
    fun matches(request: WebResourceRequest?, url: String): Boolean {
        val requested = request?.url ?: return false
        val page = Uri.parse(url)
        return requested.scheme == page.scheme && requested.authority == page.authority && requested.path == page.path
    }
}
