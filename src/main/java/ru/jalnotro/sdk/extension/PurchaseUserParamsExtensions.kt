/*
 * Copies both id fields of a user-parameters network response unchanged into the
 * PurchaseUserParams model.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.networkrequest.PurchaseUserParamsResponse

internal fun PurchaseUserParamsResponse.toPurchaseUserParams() = PurchaseUserParams(
    obfuscatedAccountId = obfuscatedAccountId,
    obfuscatedProfileId = obfuscatedProfileId
)
