/*
 * Groups a bank app's display name, logo URL, package name and app schema into one immutable
 * value.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.PackageName
import ru.rustore.sdk.pay.model.Url

internal data class BankApp(
    val name: AppName,
    val logoUrl: Url,
    val packageName: PackageName,
    val schema: AppSchema,
)
