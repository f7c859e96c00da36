package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * Сверка Id покупки, Id переданного покупкой и Id сгенерированном в процессе покупки.
 *
 * @property expectedPurchaseId [PurchaseId], Id покупки.
 * @property host [PurchaseRepositoryHolder3]
 */
internal class PurchaseIdCheck(
    private val expectedPurchaseId: PurchaseId,
    private val host: PurchaseRepositoryHolder3
) : (PurchaseId) -> Unit {

    override fun invoke(confirmedPurchaseId: PurchaseId) {
        // Only an exact id match passes. Any other id is reported to the tracer first and then
        // thrown, which stops purchase confirmation.
        if (confirmedPurchaseId == expectedPurchaseId) return

        RuStorePaymentException
            .RuStorePaymentCommonException("Mismatched purchase id on purchase confirmation")
            .also { host.logger.tracer.report(it) }
            .let { throw it }
    }
}
