/*
 * Wraps a PackageInstallChecker in a private, read-only constructor property.
 */
package ru.rustore.sdk.pay.internal

internal class DataSourceHolder2(
    private val dataSource: PackageInstallChecker,
)
