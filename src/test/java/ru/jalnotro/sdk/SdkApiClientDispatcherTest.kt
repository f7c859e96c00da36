package ru.jalnotro.sdk

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalnotro.auth.feature.auth.presentation.SdkAuthActivity
import ru.jalnotro.auth.ipc.RemoteAuthService
import ru.jalnotro.sdk.JalnotroStandIns.Companion.await
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.presentation.AuthorizationActivity
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.sdk.presentation.permission.PermissionDialogActivity

@RunWith(RobolectricTestRunner::class)
class SdkApiClientDispatcherTest {

    private val standIns = JalnotroStandIns()

    @After
    fun tearDown() = standIns.close()

    @Test
    fun initAndRequestClientAuthorizeOverIpc() {
        standIns.initSdk()

        val client = standIns.requestClient().getOrThrow()

        var userId: SdkRequestResult<String>? = null
        client.getUserId { userId = it }
        assertEquals(SdkRequestResult.Success("user-1"), await { userId })
    }

    @Test
    fun notSignedInStartsStoreSignInAndReportsNoAuthorization() {
        RemoteAuthService.answerCode = RemoteAuthService.NOT_SIGNED_IN
        standIns.initSdk()

        val result = standIns.requestClientAsync()
        val authActivity = standIns.startRequested(AuthorizationActivity::class.java)
        standIns.relayStoreScreen(authActivity, SdkAuthActivity::class.java)

        assertTrue(await { result.get() }.exceptionOrNull() is AuthorizationNotReceivedException)
    }

    @Test
    fun needsPermissionOpensPermissionScreen() {
        RemoteAuthService.answerCode = RemoteAuthService.NEEDS_PERMISSION
        standIns.initSdk()

        val result = standIns.requestClient()

        assertTrue(result.exceptionOrNull() is AuthorizationNotReceivedException)
        assertEquals(
            PermissionDialogActivity::class.java.name,
            await { shadowOf(standIns.app).nextStartedActivity }.component?.className
        )
    }
}
