/*
 * Wraps a SharedPreferences instance so it travels as one typed dependency.
 */
package ru.rustore.sdk.pay.internal

import android.content.SharedPreferences

internal class PreferencesHolder2(
    val sharedPreferences: SharedPreferences
)
