package ru.rustore.sdk.pay.internal

import android.content.Context
import android.content.pm.PackageManager
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.user.profile.UserProfileProvider

/**
 * A subscription belongs to the RuStore user: the RuStore app that authorizes them must be there.
 */
internal class AuthorizationCheck(private val context: Context) {

    fun check() {
        try {
            context.packageManager.getPackageInfo(UserProfileProvider.STORE_PACKAGE, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuStoreNotInstalledException()
        }
    }
}
