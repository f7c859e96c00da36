/*
 * Checks a Base64 RSA signature against a caller-prepared java.security.Signature. On success it
 * returns the stored response. On failure it reports and throws RuStorePaySignatureException.
 */
package ru.rustore.sdk.pay.internal

import android.util.Base64
import java.security.Signature
import ru.ok.tracer.lite.crash.report.TracerCrashReportLite
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * Проверяет подпись и возвращает результат, если подпись верна.
 */
internal class SignatureVerifier2(
    private val signatureKey: SignatureData2,
    private val verifiedResult: NetworkResponse,
    private val loggerHolder: SignatureHolder2,
) : (Signature) -> NetworkResponse {
    override fun invoke(localSignature: Signature): NetworkResponse {
        val data = signatureKey.signature.toByteArray()
        // The signature text is taken as bytes and decoded with Base64.DEFAULT. Malformed input
        // makes decode throw IllegalArgumentException before any verification happens.
        val rsaSignature = Base64.decode(data, Base64.DEFAULT)

        // localSignature must already be initialised for verification and fed the signed data.
        // Otherwise verify throws SignatureException.
        if (localSignature.verify(rsaSignature)) {
            return verifiedResult
        }

        val exception = RuStorePaymentException.RuStorePaySignatureException()
        loggerHolder.logger.tracer.report(exception)
        throw exception
    }
}
