/*
 * Screen that asks the user to agree before the floating-window permission is requested. Tapping
 * the agree button starts the request through SystemPermissionsManager and then closes the screen,
 * while the other button only closes it. getIntent builds the Intent that launches it.
 */
package ru.jalnotro.sdk.presentation.permission

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.permission.MiuiPermissionsProvider
import ru.jalnotro.sdk.permission.SystemPermissionsManager

class PermissionDialogActivity : AppCompatActivity(R.layout.activity_permission_dialog) {

    /**
     * Built on first use from the application context, so it does not keep a reference to this
     * activity.
     */
    private val miuiPermissionsProvider by lazy { MiuiPermissionsProvider(application.applicationContext) }

    private val systemPermissionsManager by lazy { SystemPermissionsManager(miuiPermissionsProvider) }

    private fun requestAppPermissions() {
        systemPermissionsManager.requestFloatingWindowPermission()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<View>(R.id.bAgree).setOnClickListener {
            requestAppPermissions()
            finish()
        }
        findViewById<View>(R.id.bNotAgree).setOnClickListener {
            finish()
        }
    }

    companion object {

        fun getIntent(context: Context) =
            Intent(context, PermissionDialogActivity::class.java).apply {
                // NEW_TASK lets this Intent be started from a Context that is not an activity,
                // such as the application.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
    }
}
