/*
 * Whether the user is signed in: authorized or unauthorized.
 */
package ru.rustore.sdk.pay.model

enum class UserAuthorizationStatus { AUTHORIZED, UNAUTHORIZED }
