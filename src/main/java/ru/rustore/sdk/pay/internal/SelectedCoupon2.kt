/*
 * Coupon id holder with value equality: two instances are equal exactly when their ids match, and
 * the hash follows the id.
 */
package ru.rustore.sdk.pay.internal

internal class SelectedCoupon2(
    val id: String
) {
    override fun toString(): String = "SelectedCouponDto(id=$id)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectedCoupon2) return false

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
