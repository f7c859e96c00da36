/*
 * Converts a payment extras response into PaymentExtras. The available and selected methods go
 * through the bundle's payment method mapper, and the optional discount goes through its discount
 * mapper. An empty list of available methods is first reported to the crash tracer and then thrown
 * as a common payment exception, so no extras are returned without methods.
 */
package ru.rustore.sdk.pay.internal

import ru.ok.tracer.lite.crash.report.TracerCrashReportLite
import ru.rustore.sdk.pay.model.RuStorePaymentException

internal class PaymentExtrasMapperFunction(
    private val bundle: PaymentMapperBundle
) : Function1<PaymentExtrasResponseDto, PaymentExtras> {

    override fun invoke(dto: PaymentExtrasResponseDto): PaymentExtras {
        if (dto.paymentMethods.availablePaymentMethods.isEmpty()) {
            RuStorePaymentException.RuStorePaymentCommonException("Empty payment methods")
                .also {
                    bundle.nonFatalExceptionLogger.tracer.report(it)
                }
                .also { throw it }
        }

        val paymentMethods = dto.paymentMethods.availablePaymentMethods
            .map { bundle.paymentMethodMapper.map(it) }

        // A missing selected method or discount stays null in the result instead of failing the
        // mapping.
        val selected = dto.paymentMethods.selectedPaymentMethod
            ?.let { bundle.paymentMethodMapper.map(it) }

        val discount = dto.discount
            ?.let { bundle.discountResponseMapper.map(it) }

        return PaymentExtras(
            paymentMethods = paymentMethods,
            selectedPaymentMethod = selected,
            discount = discount
        )
    }
}
