/*
 * Base for install-identifier errors; ClientNotCreated is thrown when the locator is read before
 * it exists.
 */
package ru.rustore.sdk.install.identifier.model

open class InstallIdentifierException(message: String) : RuntimeException(message) {

    class ClientNotCreated : InstallIdentifierException(
        "InstallIdentifierClient is not created: call InstallIdentifierClientProvider.provide first"
    )
}
