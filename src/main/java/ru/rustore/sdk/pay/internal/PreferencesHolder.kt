package ru.rustore.sdk.pay.internal

import android.content.SharedPreferences

/**
 * Holds the preferences the public keys are stored in.
 */
internal class PreferencesHolder(
    val sharedPreferences: SharedPreferences,
)
