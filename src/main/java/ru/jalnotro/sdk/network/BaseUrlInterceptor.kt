package ru.jalnotro.sdk.network

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.HttpUrl.Companion.toHttpUrl
import ru.jalnotro.sdk.stand.StandManager

/**
 * Подставляет актуальный base URL (схему, хост и порт) в каждый запрос в момент вызова.
 * Если base URL задан некорректно, запрос уходит с исходным URL.
 */
internal class BaseUrlInterceptor(
    private val standManager: StandManager,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()

        // Any failure, such as toHttpUrl throwing on a malformed base URL, is swallowed and the
        // request keeps its original URL.
        runCatching {
            val baseUrl = standManager.baseUrl.toHttpUrl()
            val original = request.url
            // Only scheme, host and port are replaced. The path, query and fragment of the
            // original request are kept.
            val replaced = original.newBuilder()
                .scheme(baseUrl.scheme)
                .host(baseUrl.host)
                .port(baseUrl.port)
                .build()

            requestBuilder.url(replaced)
        }

        return chain.proceed(requestBuilder.build())
    }
}
