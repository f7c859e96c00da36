/*
 * Keeps an X509 trust manager and Android's X509TrustManagerExtensions together as one value.
 */
package ru.rustore.sdk.pay.internal

import android.net.http.X509TrustManagerExtensions

import javax.net.ssl.X509TrustManager

internal data class X509TrustPair(
    val trustManager: X509TrustManager,
    val trustExtensions: X509TrustManagerExtensions
)
