/*
 * Runs the SDK dispatcher's init and client request end to end under Robolectric, with
 * JalnotroStandIns providing the app, its meta-data, the store app and the remote auth service.
 * Each test first sets up an answer or a failure: it edits the meta-data, sets
 * RemoteAuthService.answerCode, makes the auth action unbindable or uninstalls the store. It then
 * calls initSdk, requests a client, and checks the result or the activity the SDK starts. Screens
 * the SDK asks for are launched through startRequested, and store screens are answered through
 * relayStoreScreen.
 */
package ru.jalnotro.sdk

import android.content.Intent
import android.os.Parcel
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.jalnotro.auth.feature.auth.presentation.SdkAuthActivity
import ru.jalnotro.auth.ipc.RemoteAuthService
import ru.jalnotro.sdk.JalnotroStandIns.Companion.await
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.exception.SdkNotInitializedException
import ru.jalnotro.sdk.exception.VersionNotFoundException
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.presentation.AuthorizationActivity
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.sdk.presentation.permission.PermissionDialogActivity

@RunWith(RobolectricTestRunner::class)
class SdkApiClientDispatcherTest {

    /**
     * JUnit 4 creates a new test-class instance for every test method, so each test gets its own
     * JalnotroStandIns, which tearDown closes.
     */
    private val standIns = JalnotroStandIns()

    @After
    fun tearDown() = standIns.close()

    @Test
    fun initAndRequestClientAuthorizeOverIpc() {
        standIns.initSdk()

        val client = standIns.requestClient().getOrThrow()

        // getUserId answers through a callback that may come later, so the value is kept in a var
        // and await keeps reading it until it is non-null.
        var userId: SdkRequestResult<String>? = null
        client.getUserId { userId = it }
        assertEquals(SdkRequestResult.Success("user-1"), await { userId })
    }

    @Test
    fun initWithoutVersionMetaDataFailsAndLeavesSdkUninitialized() {
        // Without the version-code key, initSdk must throw VersionNotFoundException, and the
        // failed init must leave no dispatcher, so get() still throws SdkNotInitializedException.
        standIns.editMetaData { remove("ru.jalnotro.sdk.VERSION_CODE") }

        assertThrows(VersionNotFoundException::class.java) { standIns.initSdk() }
        assertThrows(SdkNotInitializedException::class.java) { SdkApiClientDispatcher.get() }
    }

    @Test
    fun notSignedInStartsStoreSignInAndReportsNoAuthorization() {
        // answerCode is set before initSdk so that the auth service already answers NOT_SIGNED_IN
        // to the first call over IPC.
        RemoteAuthService.answerCode = RemoteAuthService.NOT_SIGNED_IN
        standIns.initSdk()

        // The async form is needed because the result comes only after the authorization activity
        // has relayed the store's sign-in screen; result.get() stays null until then.
        val result = standIns.requestClientAsync()
        val authActivity = standIns.startRequested(AuthorizationActivity::class.java)
        standIns.relayStoreScreen(authActivity, SdkAuthActivity::class.java)

        assertTrue(await { result.get() }.exceptionOrNull() is AuthorizationNotReceivedException)
    }

    @Test
    fun needsPermissionOpensPermissionScreen() {
        RemoteAuthService.answerCode = RemoteAuthService.NEEDS_PERMISSION
        standIns.initSdk()

        // Unlike the not-signed-in case, requestClient fails at once here, and the permission
        // screen is checked afterwards.
        val result = standIns.requestClient()

        assertTrue(result.exceptionOrNull() is AuthorizationNotReceivedException)
        val permissionScreen = standIns.startRequested(PermissionDialogActivity::class.java)
        // Agreeing must finish the permission screen.
        permissionScreen.findViewById<android.view.View>(R.id.bAgree).performClick()
        assertTrue(permissionScreen.isFinishing)
    }

    @Test
    fun refusedServiceBindReportsNoAuthorization() {
        // Robolectric refuses bindService for this action, so the IPC never connects and the
        // request ends in AuthorizationNotReceivedException.
        shadowOf(standIns.app).declareActionUnbindable(RemoteAuthService.ACTION)
        standIns.initSdk()

        val result = standIns.requestClient()

        assertTrue(result.exceptionOrNull() is AuthorizationNotReceivedException)
    }

    @Test
    fun missingStoreAppShowsInstallDialog() {
        standIns.uninstallStoreApp()
        standIns.initSdk()

        val result = standIns.requestClient()

        assertTrue(result.exceptionOrNull() is AuthorizationNotReceivedException)
        // await polls until the SDK has recorded an activity start, which is the error dialog's
        // intent.
        val intent = await { shadowOf(standIns.app).nextStartedActivity }
        // On its way to the activity the intent is parceled, dialog type and all.
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        // writeToParcel leaves the position at the end, so it is reset to 0 before the intent is
        // read back.
        parcel.setDataPosition(0)
        val delivered = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        // setup takes the activity through create, start and resume so that its dialog is shown
        // and ShadowDialog records it.
        Robolectric.buildActivity(ErrorDialogActivity::class.java, delivered).setup()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The positive button's text matches the no-app-installed string, which shows that the
        // dialog type survived the parcel.
        assertEquals(
            standIns.app.getString(R.string.jalnotro_sdk_no_app_installed_ok),
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString()
        )
    }
}
