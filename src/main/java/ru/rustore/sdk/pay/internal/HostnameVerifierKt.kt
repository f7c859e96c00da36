/*
 * Accepts a hostname only when it equals this URL's host and the default HTTPS verifier also
 * accepts it.
 */
package ru.rustore.sdk.pay.internal

import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

internal fun URL.hostnameVerifier(): HostnameVerifier =
    HostnameVerifier(
        {
            hostname, session ->
            hostname == host && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    )
