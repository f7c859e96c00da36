package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.ConsoleApplicationId

/**
 * The parameters every analytics event of the SDK carries.
 */
internal class GeneralAnalyticsParametersFactory(private val consoleApplicationId: ConsoleApplicationId) {
    fun create(): Map<String, String> = mapOf("consoleApplicationId" to consoleApplicationId.value)
}
