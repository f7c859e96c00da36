/*
 * Holds a request factory and a deserializer holder, and is marked deprecated.
 */
package ru.rustore.sdk.pay.internal

@Deprecated(message = "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0432 RUSTORE-89288")
internal class DeserializingHttpClient(
    val httpClient: RequestFactory,
    val deserializer: DeprecatedLoggerHolder
)
