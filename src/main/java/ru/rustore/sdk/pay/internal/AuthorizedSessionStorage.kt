/*
 * Keeps a Context and a session deserializer as properties; the provider is only a constructor
 * parameter.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context

internal class AuthorizedSessionStorage(
    val context: Context,
    authorizedSessionProvider: AuthorizedSessionProvider,
    val authorizedSessionDeserializer: AuthorizedSessionDeserializer,
)
