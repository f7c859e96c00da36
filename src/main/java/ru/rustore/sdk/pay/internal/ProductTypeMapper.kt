/*
 * Maps a product type DTO by sending its value to the mapper chosen by its type string. Both
 * consumable kinds share one mapper. Unknown types are reported to the tracer and then thrown.
 */
package ru.rustore.sdk.pay.internal

internal class ProductTypeMapper(
    private val productTypeMappers: ProductTypeMappers
) : (ProductTypeDto) -> Any {

    /**
     * Matching is exact and case-sensitive, so "consumable" falls to the else branch.
     */
    override fun invoke(statusDto: ProductTypeDto) = when (statusDto.type) {
        "CONSUMABLE",
        "NON_CONSUMABLE" -> productTypeMappers.consumableTypeMapper.map(statusDto.value)
        "APPLICATION" -> productTypeMappers.purchaseStatusMapper.map(statusDto.value)
        "SUBSCRIPTION" -> productTypeMappers.subscriptionMapper.map(statusDto.value)
        else -> {
            val e = IllegalStateException("Unknown product type: ${statusDto.type}")
            // Report the error to the crash tracer before throwing
            productTypeMappers.logger.tracer.report(e)
            throw e
        }
    }
}
