/*
 * Requests the floating-window permission through the first provider reporting it still needs
 * asking, otherwise nothing.
 */
package ru.jalnotro.sdk.permission

class SystemPermissionsManager(
    miuiProvider: PermissionsProvider
) {
    private val providers = listOf(
        miuiProvider
    )

    fun requestFloatingWindowPermission() {
        providers.firstOrNull { it.isNeedAskPermissions() }
            ?.requestPermissions()
    }
}
