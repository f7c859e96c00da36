/*
 * Value holder for one nullable guid, where equality compares only that guid.
 */
package ru.jalnotro.sdk.model

data class JwtToken(val guid: String?)
