/*
 * Parcelable holder of a user id, a token and a nullable ssoGuid, sent inside AuthResult.
 */
package ru.jalnotro.auth.ipc.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AuthData(
    val userId: String,
    val token: String,
    val ssoGuid: String?
) : Parcelable
