package ru.rustore.sdk.pay.internal

import android.content.SharedPreferences

/**
 * The parameter has no val, so the holder keeps no reference to it.
 */
internal class PreferencesHolder(
    sharedPreferences: SharedPreferences,
)
