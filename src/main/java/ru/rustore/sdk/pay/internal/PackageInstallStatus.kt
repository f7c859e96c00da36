/*
 * Records whether a package is installed.
 */
package ru.rustore.sdk.pay.internal

internal data class PackageInstallStatus(val isInstalled: Boolean)
