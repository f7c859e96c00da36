/*
 * Reads an Android system property by reflection on the hidden SystemProperties class, and returns
 * null if any step fails.
 */
package ru.jalnotro.sdk.utlis

import android.annotation.SuppressLint

@SuppressLint("PrivateApi")
internal fun getSystemProperty(propName: String): String? {
    return runCatching {
        val systemPropertiesClass = Class.forName("android.os.SystemProperties")
        systemPropertiesClass.getMethod("get", String::class.java).invoke(systemPropertiesClass, propName) as? String
    }.getOrNull()
}
