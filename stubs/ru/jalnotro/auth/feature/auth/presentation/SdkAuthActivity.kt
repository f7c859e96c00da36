// Stand-in for the JalnoTro store app's sign-in screen (not rebuilt): returns the store's AuthResult for the app id it was given.
package ru.jalnotro.auth.feature.auth.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import ru.jalnotro.auth.ipc.RemoteAuthService

class SdkAuthActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appId = intent.getStringExtra("ru.jalnotro.auth.feature.auth.presentation.app.id")
        setResult(RESULT_OK, Intent().putExtra("result", RemoteAuthService.authResult(appId)))
        finish()
    }
}
