package ru.rustore.sdk.pay.internal

/**
 * A product's subscription info as ProductDto carries it; none of its members is read.
 */
internal class SubscriptionInfoDto
