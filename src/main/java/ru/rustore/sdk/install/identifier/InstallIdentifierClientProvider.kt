package ru.rustore.sdk.install.identifier

import android.content.Context
import ru.rustore.sdk.install.identifier.internal.di.ServiceLocator

/**
 * Фабрика для создания экземпляра [InstallIdentifierClient]
 */
public class InstallIdentifierClientProvider {

    /**
     * Метод создания экземпляра [InstallIdentifierClient].
     *
     * Для получения экземпляра [InstallIdentifierClient] нужно:
     * - Создать экземпляр класса через инициализацию [InstallIdentifierClientProvider].
     * - Вызвать метод [provide].
     *
     * @param applicationContext контекст приложения
     */
    public fun provide(applicationContext: Context): InstallIdentifierClient = ServiceLocator
        .ServiceLocatorInstanceFactory()
        .create(applicationContext)
        .getInstallIdentifierClient()
}
