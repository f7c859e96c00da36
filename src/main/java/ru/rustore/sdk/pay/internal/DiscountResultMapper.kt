/*
 * Turns a discount DTO into a Discount with the repository's mapper.
 */
package ru.rustore.sdk.pay.internal

internal class DiscountResultMapper(
    private val repository: DiscountRepository,
) : (DiscountDto) -> Discount {
    override fun invoke(dto: DiscountDto): Discount = repository.mapper.map(dto)
}
