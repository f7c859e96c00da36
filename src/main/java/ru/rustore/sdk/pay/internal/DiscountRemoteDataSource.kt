package ru.rustore.sdk.pay.internal

/** The discount endpoint and the reader of its answers. */
internal class DiscountRemoteDataSource(
    val api: DiscountRequestFactory,
    val deserializer: DiscountDeserializer,
)
