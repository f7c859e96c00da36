/*
 * Theme setting with two options, light and dark.
 */
package ru.rustore.sdk.pay.model

enum class SdkTheme { LIGHT, DARK }
