package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

/**
 * Carries only the URL the security check step opens.
 */
internal data class SecurityCheckState(
    val securityCheckUrl: Url,
)
