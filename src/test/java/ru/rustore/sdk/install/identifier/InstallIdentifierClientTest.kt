/*
 * Binds the install identifier client to a service registered with Robolectric under the store's
 * package, and checks that two lookups return equal ids. The first call goes through the client
 * from InstallIdentifierClientProvider and the second through InstallIdentifierClient.instance, so
 * the test also shows that provide set up the shared instance. Both calls run on a single-thread
 * executor, off the main thread, while await polls their futures.
 */
package ru.rustore.sdk.install.identifier

import android.app.Application
import android.content.ComponentName
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.sdk.JalnotroStandIns.Companion.await
import ru.rustore.sdk.install.identifier.model.InstallationId
import ru.vk.store.sdk.install.identifier.InstallIdentifierService

@RunWith(RobolectricTestRunner::class)
class InstallIdentifierClientTest {

    @Test
    fun installationIdComesFromTheStoreProviderAndStaysTheSame() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Any bindService to this component gets InstallIdentifierService.binder, so no store app
        // has to be installed.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("ru.vk.store", InstallIdentifierService::class.java.name),
            InstallIdentifierService.binder
        )
        val client = InstallIdentifierClientProvider().provide(app)
        val executor = Executors.newSingleThreadExecutor()

        val first = executor.submit<InstallationId?> { client.getInstallationId() }
        // The isDone check keeps get from blocking; await sees null until the call has finished.
        val firstId = await { if (first.isDone) first.get() else null }
        val second = executor.submit<InstallationId?> { InstallIdentifierClient.instance.getInstallationId() }
        val secondId = await { if (second.isDone) second.get() else null }

        assertEquals(firstId, secondId)
        executor.shutdown()
    }
}
