/*
 * Internal value pair holding the device id and advertising id.
 */
package ru.jalnotro.sdk.model

internal data class DeviceInfo(val deviceId: String, val advertisingId: String)
