package ru.jalnotro.sdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * @property obfuscatedAccountId обфусцированный идентификатор аккаунта
 * @property obfuscatedProfileId обфусцированный идентификатор профиля
 */
@Parcelize
data class PurchaseUserParams(
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?
): Parcelable
