/*
 * User record whose id is not stored separately but always reads back the msisdn value.
 */
package ru.jalnotro.sdk.model

data class BazarUser(
    val msisdn: String,
    val token: String,
    val ssoGuid: String?
) {

    @Suppress("MemberVisibilityCanBePrivate", "CanBeParameter", "RedundantSuppression")
    val id: String
        get() = msisdn

}
