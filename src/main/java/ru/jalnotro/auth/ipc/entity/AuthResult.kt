package ru.jalnotro.auth.ipc.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * code: 0 success, 3 no signed-in user, 5 the user must grant a permission.
 */
@Parcelize
data class AuthResult(
    val code: Int,
    val message: String?,
    val authData: AuthData?
) : Parcelable
