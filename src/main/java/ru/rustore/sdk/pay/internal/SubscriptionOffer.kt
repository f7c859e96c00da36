package ru.rustore.sdk.pay.internal

/** The subscription the purchase button buys, by the kind of its first period, at [price]. */
internal sealed interface SubscriptionOffer {
    val price: String

    data class StandardPeriod(override val price: String) : SubscriptionOffer

    data class NotRequiredPeriodFirst(override val price: String) : SubscriptionOffer

    data class NotRequiredPeriodSecond(override val price: String) : SubscriptionOffer
}
