/*
 * Value wrapper for an installation id string, compared by value.
 */
package ru.rustore.sdk.install.identifier.model

data class InstallationId(val value: String)
