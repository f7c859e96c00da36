/*
 * Relays an authorization request from the host app to an external activity and reports the
 * outcome to SdkApiClientDispatcher.authorizationManager, finishing itself on every path. onCreate
 * requires an app_id extra, forwards it under the external activity's own extra key and launches
 * through the result launcher. The callback turns a parcelable stored under "result" into
 * onAuthSuccess and anything else into onAuthFailed.
 */
package ru.jalnotro.sdk.presentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.exception.AppTransferException
import ru.jalnotro.sdk.exception.UnknownAuthorizationException

class AuthorizationActivity : AppCompatActivity() {

    private val authorizationManager = SdkApiClientDispatcher.authorizationManager

    /**
     * Registered in a field initializer, so registration happens during construction and before
     * the activity starts, as the Activity Result API requires.
     */
    private val storeResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val authResult: AuthResult? = result.data?.extras?.getParcelable(RESULT)

            // A cancelled launch usually returns no data, so it lands in the failure branch with
            // UnknownAuthorizationException.
            authResult?.let {
                authorizationManager.onAuthSuccess(authResult)
            } ?: run {
                authorizationManager.onAuthFailed(UnknownAuthorizationException())
            }
            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        val appId = intent.extras?.getString("app_id")
        if (appId == null) {
            authorizationManager.onAuthFailed(AppTransferException())
            finish()
        } else {
            val intentToAuth = Intent()
            intentToAuth.setClassName(
                "ru.jalnotro",
                "ru.jalnotro.auth.feature.auth.presentation.SdkAuthActivity"
            )
            intentToAuth.putExtra("ru.jalnotro.auth.feature.auth.presentation.app.id", appId)
            try {
                // launch throws ActivityNotFoundException when the target component is not
                // installed, and that case is reported through onShowAuthActivityFail rather than
                // onAuthFailed.
                storeResultLauncher.launch(intentToAuth)
            } catch (e: ActivityNotFoundException) {
                authorizationManager.onShowAuthActivityFail()
                finish()
            }
        }
    }

    private companion object {
        const val RESULT = "result"
    }
}
