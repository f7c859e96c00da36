package ru.rustore.sdk.pay.internal

/** The subscription's tariff the sheet shows: the built [SubscriptionTariffDto]. */
internal typealias SubscriptionTariff = SubscriptionTariffDto
