/*
 * Combines the platform's default trust manager with, when certificates are given, a second one
 * over an in-memory key store built from them. A server chain passes if any manager accepts it,
 * tried in list order. Client checks use the platform manager alone, and the accepted issuers join
 * both lists.
 */
package ru.rustore.sdk.pay.internal.network.ssl

import android.util.Base64
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trusts a server chain that either the platform's trust store or the SDK's own certificates
 * ([signedCertificates], PEM or Base64 DER) accept.
 */
internal class CompositeX509TrustManagerApi24(
    signedCertificates: List<String>,
) : X509TrustManager {

    /**
     * The platform manager comes first. An empty certificate list adds nothing, which leaves the
     * platform check alone.
     */
    private val trustManagers: List<X509TrustManager> = listOfNotNull(
        platformTrustManager(null),
        signedCertificates.takeIf { it.isNotEmpty() }?.let { platformTrustManager(keyStoreOf(it)) },
    )

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        trustManagers.first().checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        var lastError: CertificateException? = null
        // The first manager that does not throw ends the check. Only a CertificateException moves
        // on to the next manager; any other exception propagates at once.
        for (trustManager in trustManagers) {
            try {
                trustManager.checkServerTrusted(chain, authType)
                return
            } catch (e: CertificateException) {
                lastError = e
            }
        }
        // When every manager rejects the chain, the last rejection is rethrown.
        throw lastError ?: CertificateException("No trust manager")
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> =
        trustManagers.flatMap { it.acceptedIssuers.asList() }.toTypedArray()

    /**
     * Init with null selects the platform's default trust store. first() throws if the factory
     * offers no X509 manager.
     */
    private fun platformTrustManager(keyStore: KeyStore?): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(keyStore)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    private fun keyStoreOf(certificates: List<String>): KeyStore {
        val factory = CertificateFactory.getInstance("X.509")
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // load(null, null) creates an empty store, which must happen before entries are set.
        keyStore.load(null, null)
        // PEM markers and all whitespace are stripped before Base64 decoding, so both PEM and bare
        // Base64 DER work. Aliases run sdk-pay-0, sdk-pay-1, and so on.
        certificates.forEachIndexed { index, certificate ->
            val der = Base64.decode(
                certificate.replace(Regex("-----(BEGIN|END) CERTIFICATE-----|\\s"), ""),
                Base64.DEFAULT,
            )
            keyStore.setCertificateEntry("sdk-pay-$index", factory.generateCertificate(ByteArrayInputStream(der)))
        }
        return keyStore
    }
}
