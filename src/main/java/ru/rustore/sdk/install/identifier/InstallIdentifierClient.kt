package ru.rustore.sdk.install.identifier

import ru.rustore.sdk.install.identifier.internal.InstallIdentifierController
import ru.rustore.sdk.install.identifier.internal.di.ServiceLocator
import ru.rustore.sdk.install.identifier.model.InstallIdentifierException
import ru.rustore.sdk.install.identifier.model.InstallationId

/**
 * The constructor is internal; clients come from InstallIdentifierClientProvider or instance.
 */
public class InstallIdentifierClient internal constructor(
    private val controller: InstallIdentifierController
) {
    /**
     * Метод позволяет получить установочный идентификатор приложения. Если установочный идентификатор
     * отсутствует, то метод вернет null. В этом случае обратитесь в поддержку RuStore.
     *
     * @return установочный идентификатор приложения
     */
    public fun getInstallationId(): InstallationId? = controller.getInstallationId()

    /**
     * Each read of instance goes back to ServiceLocator.getInstance(); the getter is declared to
     * throw ClientNotCreated, which Java callers must handle.
     */
    public companion object {
        /**
         * Метод позволяет получить экземпляр [InstallIdentifierClient].
         *
         * @return Клиент для получения установочного идентификатора приложения
         * @throws InstallIdentifierException.ClientNotCreated ошибка создания клиента
         */
        @get:Throws(InstallIdentifierException.ClientNotCreated::class)
        public val instance: InstallIdentifierClient get() =
            ServiceLocator.getInstance().getInstallIdentifierClient()
    }
}
