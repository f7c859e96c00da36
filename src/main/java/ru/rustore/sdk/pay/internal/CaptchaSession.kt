package ru.rustore.sdk.pay.internal

/**
 * The security check of the open pay sheet.
 */
internal class CaptchaSession
