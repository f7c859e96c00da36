/*
 * Checks whether the device reports the vendor UI version property and, if so, whether the app-op
 * for drawing over other apps is granted, and opens a system permission editor when it is not.
 * isNeedAskPermissions combines isMiui with permissionAllowed, and SystemPermissionsManager calls
 * requestPermissions only after it returns true. The grant check calls a hidden AppOpsManager
 * method by reflection and treats any failure as granted, so an unreadable state never leads to a
 * request. The editor is tried through four intents, from an exact activity down to a bare action.
 */
package ru.jalnotro.sdk.permission

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import ru.jalnotro.sdk.utlis.getSystemProperty

class MiuiPermissionsProvider(private val context: Context) : PermissionsProvider {

    override fun isNeedAskPermissions(): Boolean {
        // Short-circuits, so the reflective app-op check runs only when the version property is
        // present.
        return isMiui() && !permissionAllowed(context)
    }

    fun isMiui(): Boolean {
        // A null or blank property value both count as not running this UI.
        return getSystemProperty(XIAOMI_PROP_VERSION_NAME).isNullOrBlank().not()
    }

    // Falls back to "allowed" when the hidden checkOp call cannot be made
    @SuppressLint("DiscouragedPrivateApi")
    private fun permissionAllowed(context: Context): Boolean {
        // Safe cast: a null or different service skips the check and falls through to the true at
        // the end.
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager

        if (appOps != null) {
            return runCatching {
                // checkOp(int, int, String) is looked up by name and parameter types; a missing
                // method, an invoke failure or a non-Int return is caught by runCatching and
                // becomes true.
                val checkOpMethod = AppOpsManager::class.java.getDeclaredMethod(
                    "checkOp",
                    Int::class.java,
                    Int::class.java,
                    String::class.java
                )

                // Outside an incoming binder call, Binder.getCallingUid() returns this process's
                // own uid, so the op is checked for the app itself.
                val resolveMode = checkOpMethod.invoke(
                    appOps,
                    OP_SYSTEM_ALERT_WINDOW,
                    Binder.getCallingUid(),
                    context.packageName
                ) as Int

                // Only MODE_ALLOWED counts as granted; any other mode, such as MODE_IGNORED or
                // MODE_DEFAULT, leads to a request.
                resolveMode == AppOpsManager.MODE_ALLOWED
            }.getOrDefault(true)
        }

        return true
    }

    /**
     * Targets an exact component when both names are non-blank, only a package when just
     * packageName is, and leaves the intent implicit otherwise; createIntent(XIAOMI_ACTION,
     * XIAOMI_PACKAGE), for example, sets the package but no class. Every variant carries
     * JALNOTRO_PACKAGE_ID as extra_pkgname and FLAG_ACTIVITY_NEW_TASK, which startActivity needs
     * when context is not an Activity.
     */
    private fun createIntent(action: String, packageName: String? = null, className: String? = null): Intent {
        val intent = Intent(action)

        if (packageName.isNullOrBlank().not() && className.isNullOrBlank().not()) {
            intent.setClassName(packageName.toString(), className.toString())
        } else if (packageName.isNullOrBlank().not()) {
            intent.setPackage(packageName)
        }

        intent.putExtra("extra_pkgname", JALNOTRO_PACKAGE_ID)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        return intent
    }

    private fun Intent.isAllowed(packageManager: PackageManager): Boolean {
        // resolveActivity returns null when no installed activity matches, so unmatched variants
        // are skipped instead of throwing ActivityNotFoundException.
        return resolveActivity(packageManager) != null
    }

    override fun requestPermissions(): Boolean {
        val intentVariants = listOf(
            createIntent(XIAOMI_ACTION, XIAOMI_PACKAGE, XIAOMI_CLASS_1),
            createIntent(XIAOMI_ACTION, XIAOMI_PACKAGE, XIAOMI_CLASS_2),
            createIntent(XIAOMI_ACTION, XIAOMI_PACKAGE),
            createIntent(XIAOMI_ACTION)
        )

        var isSuccess = false

        // There is no early exit: each variant that resolves is started, and the result is true if
        // at least one startActivity call did not throw.
        intentVariants.forEach { intent ->
            val packageManager = context.packageManager
            val isAllowed = intent.isAllowed(packageManager)

            if (isAllowed) {
                // The OR keeps an earlier success when a later start throws; runCatching absorbs
                // whatever startActivity throws, such as a SecurityException.
                isSuccess =
                    runCatching { context.startActivity(intent) }.isSuccess || isSuccess
            }
        }

        return isSuccess
    }

    companion object {
        private const val OP_SYSTEM_ALERT_WINDOW = 24 // from AppOpsManager
        private const val XIAOMI_ACTION = "miui.intent.action.APP_PERM_EDITOR"
        private const val XIAOMI_PACKAGE = "com.miui.securitycenter"
        private const val XIAOMI_CLASS_1 =
            "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
        private const val XIAOMI_CLASS_2 = "com.miui.permcenter.permissions.PermissionsEditorActivity"

        private const val XIAOMI_PROP_VERSION_NAME = "ro.miui.ui.version.name"

        private const val JALNOTRO_PACKAGE_ID = "ru.jalnotro"
    }
}
