// Stand-in for the JalnoTro store app's auth service (not rebuilt): answers IAuthService for the user signed in to the store.
package ru.jalnotro.auth.ipc

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Base64
import org.json.JSONObject
import ru.jalnotro.auth.ipc.entity.AuthData
import ru.jalnotro.auth.ipc.entity.AuthResult

class RemoteAuthService : Service() {

    override fun onBind(intent: Intent?): IBinder = binder

    companion object {
        const val ACTION = "ru.jalnotro.auth.ipc.REMOTE_AUTH"

        const val SIGNED_IN = 0
        const val NOT_SIGNED_IN = 3
        const val NEEDS_PERMISSION = 5

        /** The store's state: SIGNED_IN, NOT_SIGNED_IN or NEEDS_PERMISSION (setting jalnotro.store.authCode). */
        @Volatile
        var answerCode: Int = System.getProperty("jalnotro.store.authCode")?.toIntOrNull() ?: SIGNED_IN

        @Volatile
        var userId: String = System.getProperty("jalnotro.store.userId") ?: "user-1"

        /** The store's answer for an app now. */
        fun authResult(appId: String?): AuthResult = when (answerCode) {
            SIGNED_IN -> AuthResult(SIGNED_IN, null, AuthData(userId, token(userId, appId), "sso-$userId"))
            NOT_SIGNED_IN -> AuthResult(NOT_SIGNED_IN, "No user signed in to JalnoTro", null)
            else -> AuthResult(answerCode, "User permission required", null)
        }

        /** An unsigned JWT whose "sub" is the user id. */
        private fun token(userId: String, appId: String?): String {
            fun part(json: JSONObject) =
                Base64.encodeToString(json.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            return part(JSONObject().put("alg", "none")) + "." +
                part(JSONObject().put("sub", userId).put("aud", appId ?: "")) + "."
        }

        val binder: IAuthService.Stub = object : IAuthService.Stub() {
            override fun getAuthData(appId: String?, token: String?, isNeedRefresh: Boolean): AuthResult = authResult(appId)

            override fun startAuth(appId: String?, callback: IAuthCallback?) {
                callback?.onAuthResult(authResult(appId))
            }
        }
    }
}
