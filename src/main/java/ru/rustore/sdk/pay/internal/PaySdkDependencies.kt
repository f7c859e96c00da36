/*
 * Takes a request factory, a session host provider, an app signature factory and an Android
 * Context as constructor parameters.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context

internal class PaySdkDependencies(
    requestFactory: RequestFactory2, anonymousSessionHostProvider: AnonymousSessionHostProvider,
    appSignatureFactory: AppSignatureFactory, context: Context
)
{
}
