/*
 * Turns a payment extras network response into a DTO by reading the body object. It deserializes
 * every available payment method in order, then the optional selected method and the optional
 * discount, and combines them.
 */
package ru.rustore.sdk.pay.internal

import org.json.JSONObject

internal class PaymentMethodsParser(
    private val dependencies: PaymentMethodsDataSource
) : (NetworkResponse) -> PaymentExtrasDto {

    override fun invoke(response: NetworkResponse): PaymentExtrasDto {
        val deserializer = dependencies.deserializer
        // A missing body, paymentMethods or availablePaymentMethods makes these getters throw,
        // which fails the whole parse.
        val body = JSONObject(response.jsonString).getJSONObject("body")

        val paymentMethodsResponse = body.getJSONObject("paymentMethods")
        val discountResponse = body.optJSONObject("discount")

        val availableMethods = paymentMethodsResponse.getJSONArray("availablePaymentMethods")

        val methods = with(deserializer.paymentMethodsDeserializer) {
            buildList {
                for (i in 0 until availableMethods.length()) {
                    val item = availableMethods.getJSONObject(i)
                    add(paymentMethodDeserializer.map(item))
                }
            }
        }

        val selectedMethod = with(deserializer.paymentMethodsDeserializer) {
            // Any failure while reading or mapping the selected method, including its absence,
            // leaves it null instead of failing the parse.
            runCatching {
                val selected = paymentMethodsResponse.getJSONObject("selectedPaymentMethod")
                paymentMethodDeserializer.map(selected)
            }.getOrNull()
        }

        val paymentMethods = PaymentMethodsDto(
            availablePaymentMethods = methods,
            selectedPaymentMethod = selectedMethod
        )

        // A discount that is absent or not an object gives null.
        val discount = discountResponse?.let {
            deserializer.discountDeserializer.deserialize(it)
        }

        return PaymentExtrasDto(
            paymentMethods = paymentMethods,
            discount = discount
        )
    }
}
