/*
 * Obtains the access token and user from a remote authorization service over a bound connection
 * and hands the result to waiting callers. Each request queues a one-shot callback and calls
 * connectToMarket. That method fetches at once when bound, waits while a bind is pending, or
 * starts binding, after which onServiceConnected fetches. fetchToken queries the service on a
 * background coroutine, and each outcome ends in notifyToken, except the one that opens the login
 * screen, whose result comes back later through the overridden result methods. notifyToken updates
 * lastUser, clears the refresh flag, releases queued callbacks and may inform user-change
 * listeners.
 */
package ru.jalnotro.sdk.authorization

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArraySet
import ru.jalnotro.auth.ipc.IAuthCallback
import ru.jalnotro.auth.ipc.IAuthService
import ru.jalnotro.auth.ipc.entity.AuthResult
import ru.jalnotro.sdk.api.FunctionListenerDisposer
import ru.jalnotro.sdk.api.ListenerDisposer
import ru.jalnotro.sdk.extension.getServiceStartIntent
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.presentation.AuthorizationActivity
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.entity.NoAppInstalledDialogType
import ru.jalnotro.sdk.presentation.permission.PermissionDialogActivity

internal class AuthorizationManagerImpl(
    private val applicationContext: Context,
    private val appId: String,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler
) : AuthorizationManager {

    private val accessTokenListeners = AccessTokenListenersContainer()

    private val job: CompletableJob = Job()
    /**
     * The Default dispatcher keeps the blocking binder call in fetchToken off the caller's thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + job)

    @Volatile
    private var isConnecting = false

    @Volatile
    private var isNeedRefresh = false

    @Volatile
    internal var lastUser: BazarUser? = null
        private set

    @Volatile
    private var remoteAuth: IAuthService? = null

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
            logsManager.d("Authorization service connected")
            // Locks the same monitor as the synchronized connectToMarket, so that method sees
            // remoteAuth and isConnecting change together.
            synchronized(this@AuthorizationManagerImpl) {
                remoteAuth = IAuthService.Stub.asInterface(binder)
                isConnecting = false
            }
            // Serves the callbacks that were queued while the bind was pending.
            fetchToken()
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            logsManager.d("Authorization service disconnected")
            synchronized(this@AuthorizationManagerImpl) {
                isConnecting = false
                // With remoteAuth cleared, the next request binds again instead of calling the
                // lost binder.
                remoteAuth = null
            }
        }
    }

    private val authCallback = object : IAuthCallback.Stub() {

        // Receives the outcome of the remote startAuth issued by onShowAuthActivityFail.
        override fun onAuthResult(result: AuthResult) {
            logsManager.d("Received AuthResult: $result")
            when (result.code) {
                // 0: success
                0 -> onAuthSuccess(result)

                else -> {
                    // Any non-zero code releases the waiting token callbacks with null.
                    notifyToken(null, null, null)
                    // 5: user permission is required
                    if (result.code == 5) {
                        applicationContext.startActivity(PermissionDialogActivity.getIntent(applicationContext))
                    }
                }
            }
        }
    }

    @Synchronized
    private fun connectToMarket() {
        // The callback just queued by the caller is served either by this fetch or, while a bind
        // is pending, by onServiceConnected.
        when {
            isConnectedToMarket() -> fetchToken()

            isConnecting -> {}

            else -> {
                // A null intent is handled as the host app being absent: waiters get null and an
                // error dialog is shown.
                val intent = applicationContext.getServiceStartIntent("ru.jalnotro.auth.ipc.REMOTE_AUTH")
                if (intent != null) {
                    isConnecting = true
                    logsManager.d("Authorization service connection requested")
                    // Clearing the flag lets the next request retry binding; waiting listeners get
                    // null. A refused bind (false) fails the same way as a throwing one.
                    runCatching {
                        check(applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                            "Authorization service bind refused"
                        }
                    }.onFailure {
                        logsManager.d("Authorization service connection error: $it")

                        isConnecting = false
                        notifyToken(null, null, null)
                    }
                } else {
                    logsManager.d("Application JalnoTro is not installed")
                    notifyToken(null, null, null)
                    applicationContext.startActivity(
                        ErrorDialogActivity.getIntent(
                            applicationContext,
                            NoAppInstalledDialogType()
                        )
                    )
                }
            }
        }
    }

    private fun fetchToken() {
        coroutineScope.launch(loggingCoroutineExceptionHandler) {
            runCatching {
                // When unbound, remoteAuth is null, so the result is null and the else branch
                // releases callbacks with null; a throwing call ends the same way through
                // getOrNull.
                remoteAuth?.getAuthData(appId, lastUser?.token, isNeedRefresh)
            }.onFailure {
                logsManager.e("Failed to getAuthData: $appId, ${lastUser?.ssoGuid}, $isNeedRefresh")
            }.getOrNull().also { result ->
                when {
                    // 0: success
                    result?.code == 0 -> {
                        onAuthSuccess(result)
                    }

                    // 3: no authorized user, login is started only if some listener asked for it
                    result?.code == 3 && accessTokenListeners.loginIfAbsent() -> {
                        // Waiting callbacks stay queued until the login outcome reaches
                        // notifyToken.
                        startAuth()
                    }

                    // 5: user permission is required
                    result?.code == 5 -> {
                        applicationContext.startActivity(PermissionDialogActivity.getIntent(applicationContext))
                        logsManager.d("Permission dialog launch")
                        notifyToken(null, null, null)
                    }

                    else -> {
                        // Also reached for a null result and for code 3 when no waiting callback
                        // permits login.
                        logsManager.e("Unknown getAuthData state: ${result?.code}, ${result?.message}")
                        notifyToken(null, null, null)
                    }
                }
            }
        }
    }

    private fun isConnectedToMarket(): Boolean {
        return remoteAuth != null
    }

    private fun notifyToken(userId: String?, token: String?, ssoGuid: String?) {
        // Cleared first so that one refresh request does not make later fetches refresh too.
        isNeedRefresh = false

        // True when the stored msisdn equals the incoming userId, and user-change listeners run
        // only when it is false. Example: with no previous user and a failed fetch, null equals
        // null, so no listener runs. A previous user with a set msisdn followed by a null userId
        // gives false, so listeners receive null.
        val isUserChanged = lastUser?.msisdn == userId

        // A user is kept only when both the id and the token are non-blank; otherwise lastUser
        // becomes null even if ssoGuid is present.
        lastUser = if (!userId.isNullOrBlank() && !token.isNullOrBlank()) {
            BazarUser(userId, token, ssoGuid)
        } else {
            null
        }

        logsManager.d("Authorization: ${lastUser ?: "empty"}")

        // lastUser is assigned before this, so callbacks from getSelectedUserFromMarket that read
        // lastUser see the new value.
        accessTokenListeners.notifyAndClear(token)

        if (!isUserChanged) {
            for (listener in userChangeListener) {
                // A throwing listener is skipped so the remaining ones still run.
                runCatching {
                    listener.invoke(lastUser)
                }
            }
        }
    }

    private fun startAuth() {
        runCatching {
            with(applicationContext) {
                startActivity(
                    Intent(this, AuthorizationActivity::class.java).apply {
                        putExtra("app_id", appId)

                        // Needed because the activity is started from the application context
                        // rather than from an activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )
            }
        }.onFailure {
            logsManager.e("Failed to start auth activity: $it")
        }
    }

    override fun onShowAuthActivityFail() {
        // Falls back to the remote service's own login flow, with the result arriving in
        // authCallback; when unbound, nothing is called.
        remoteAuth?.startAuth(appId, authCallback)
    }

    override fun onAuthSuccess(result: AuthResult) {
        notifyToken(result.authData?.userId, result.authData?.token, result.authData?.ssoGuid)
    }

    override fun onAuthFailed(t: Throwable) {
        logsManager.d("Authorization failed: $t")
        notifyToken(null, null, null)
    }

    override fun getCurrentAccessToken() = lastUser?.token

    override fun getSelectedUser() = lastUser

    /**
     * The copy-on-write set lets notifyToken iterate while listeners are added or disposed from
     * other threads. Adding the same function twice stores it once, so a single dispose removes
     * it.
     */
    private val userChangeListener: MutableSet<(BazarUser?) -> Unit> = CopyOnWriteArraySet()

    override fun addOnUserChangeListener(onUserChanged: (user: BazarUser?) -> Unit): ListenerDisposer {
        userChangeListener.add(onUserChanged)

        return FunctionListenerDisposer {
            userChangeListener.remove(onUserChanged)
        }
    }

    override fun getSelectedUserFromMarket(loginIfAbsent: Boolean, onUserChanged: (user: BazarUser?) -> Unit) {
        // The token argument is ignored; the callback reads lastUser, which notifyToken sets just
        // before releasing callbacks.
        accessTokenListeners.addListener(loginIfAbsent) {
            onUserChanged.invoke(lastUser)
        }

        connectToMarket()
    }

    override fun getAccessToken(onGetToken: (accessToken: String?) -> Unit) {
        // Registered without login permission, so a missing user yields null unless another
        // waiting callback permits login.
        accessTokenListeners.addListener(false, onGetToken)

        connectToMarket()
    }

    override fun getRefreshedAccessToken(onGetRefreshedToken: (accessToken: String?) -> Unit) {
        accessTokenListeners.addListener(true, onGetRefreshedToken)

        // Set before connecting so that the fetch which follows sends the refresh flag.
        isNeedRefresh = true

        connectToMarket()
    }
}
