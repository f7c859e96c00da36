/*
 * Builds the X509 trust manager as a CompositeX509TrustManagerApi24 from the given certificate
 * strings.
 */
package ru.rustore.sdk.pay.internal

import javax.net.ssl.X509TrustManager
import ru.rustore.sdk.pay.internal.network.ssl.CompositeX509TrustManagerApi24

internal fun createTrustManager(signedCertificates: List<String>): X509TrustManager {
    return CompositeX509TrustManagerApi24(
        signedCertificates = signedCertificates
    )
}
