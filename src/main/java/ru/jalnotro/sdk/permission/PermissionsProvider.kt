/*
 * Permission contract: one call checks whether asking is needed and one requests permissions, each
 * returning a Boolean.
 */
package ru.jalnotro.sdk.permission

interface PermissionsProvider {
    fun isNeedAskPermissions(): Boolean

    fun requestPermissions(): Boolean
}
