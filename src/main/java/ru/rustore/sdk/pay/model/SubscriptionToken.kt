/*
 * Wraps a subscription token string as a value object: two instances are equal and hash alike
 * exactly when their strings match.
 */
package ru.rustore.sdk.pay.model

class SubscriptionToken(
    /**
     * Token string
     */
    val value: String
) {
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            else -> when (other) {
                is SubscriptionToken -> value == other.value
                else -> false
            }
        }
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return "SubscriptionToken(value='$value')"
    }
}
