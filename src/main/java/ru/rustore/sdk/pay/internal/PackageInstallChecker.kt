/*
 * Reports whether a package is installed by asking the package manager for its info with no flags.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import ru.rustore.sdk.pay.model.PackageName

internal class PackageInstallChecker(context: Context) {
    val packageManager: PackageManager = context.packageManager

    /**
     * Any exception from getPackageInfo, including an unknown package, is caught by runCatching
     * and reported as not installed.
     */
    fun isPackageInstalled(packageName: PackageName): PackageInstallStatus = runCatching {
        // API 33 and above use the PackageInfoFlags overload, while older levels use the int-flags
        // overload.
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(
                packageName.value,
                PackageManager.PackageInfoFlags.of(0L)
            )
        } else {
            packageManager.getPackageInfo(packageName.value, 0)
        }
        PackageInstallStatus(packageInfo != null)
    }.getOrDefault(PackageInstallStatus(false))
}
