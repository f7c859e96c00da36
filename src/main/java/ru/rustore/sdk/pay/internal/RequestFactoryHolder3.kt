package ru.rustore.sdk.pay.internal

/**
 * Класс хранения экземпляра фабрики запросов.
 *
 * @property requestFactory [RequestFactory]
 */
internal class RequestFactoryHolder3(
    val requestFactory: RequestFactory
)
