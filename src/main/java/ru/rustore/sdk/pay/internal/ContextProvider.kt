/*
 * Groups an Android Context with a UserProfileProvider so both travel as one dependency.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context
import ru.rustore.sdk.user.profile.UserProfileProvider

internal class ContextProvider(
    val context: Context,
    val userProfileProvider: UserProfileProvider
)
