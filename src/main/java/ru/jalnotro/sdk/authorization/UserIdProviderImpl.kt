/*
 * Resolves the current user's id from the sub claim of a JWT access token and reports it through a
 * callback. getUserId first decodes the token that AccessTokenProvider already holds. It fetches a
 * new token on the IO dispatcher only when none exists. The returned Cancellable stops the
 * background coroutine that delivers the result.
 */
package ru.jalnotro.sdk.authorization

import android.util.Base64
import com.google.gson.Gson
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.api.Cancellable
import ru.jalnotro.sdk.api.FunctionCancellable
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.exception.WrongTokenException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.JwtToken
import ru.jalnotro.sdk.model.JwtTokenBody
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.network.AccessTokenProvider

internal class UserIdProviderImpl(
    private val accessTokenProvider: AccessTokenProvider,
    private val gson: Gson,
    private val logsManager: LogsManager
) : UserIdProvider {

    /**
     * Takes the second dot-separated segment as the payload, decodes it as URL-safe Base64 and
     * parses it as JSON; for "h.p.s" the payload is "p". A token without a dot yields a JwtToken
     * whose guid is null.
     */
    private fun decodeJwtToken(token: String): JwtToken {
        val payload = token.split('.').getOrNull(1)

        val data: JwtTokenBody? = payload?.let {
            Base64
                .decode(payload, Base64.URL_SAFE)
                .let { String(it, Charset.defaultCharset()) }
                .let { gson.fromJson(it, JwtTokenBody::class.java) }
        }

        return JwtToken(
            guid = data?.sub
        )
    }

    /**
     * A non-blank stored guid succeeds at once. A non-blank token without a usable guid fails with
     * WrongTokenException. A null or blank token triggers getAccessToken, where a null result
     * fails with AuthorizationNotReceivedException and any fetched guid, even blank, succeeds.
     */
    override fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable {
        val storedAccessToken = accessTokenProvider.getCurrentAccessToken()
        // Decoding runs on the caller's thread before launch, so a Base64 or Gson exception here
        // is thrown by getUserId rather than passed to the callback.
        val storedUserId = storedAccessToken?.let(::decodeJwtToken)?.guid

        // Each call gets its own Job, so cancelling one request leaves others running; callbacks
        // run on a Default thread.
        val job = CoroutineScope(Dispatchers.Default + Job()).launch {
            when {
                // если userId все еще хранится в памяти, просто отправляем его
                storedUserId != null && storedUserId.isNotBlank() -> {
                    logsManager.d("Receive stored user id: $storedUserId")
                    callback(SdkRequestResult.Success(storedUserId))
                }
                // иначе проверим, есть ли userId из токена
                else -> {
                    when {
                        // если токен просто не заполнен нужным полем, сдаемся
                        storedAccessToken != null && storedAccessToken.isNotBlank() -> {
                            logsManager.w("User id not found at the stored token")
                            callback(SdkRequestResult.Error(WrongTokenException()))
                        }
                        // если токена нет совсем, пробуем получить его
                        else -> {
                            val receivedUserId = withContext(Dispatchers.IO) {
                                accessTokenProvider.getAccessToken()?.let(::decodeJwtToken)?.guid
                            }
                            logsManager.d("Receive user id: ${receivedUserId ?: "User is not authorized"}")
                            // если нашли, отправляем, иначе сдаемся
                            when (receivedUserId) {
                                null -> callback(SdkRequestResult.Error(AuthorizationNotReceivedException()))
                                else -> callback(SdkRequestResult.Success(receivedUserId))
                            }
                        }
                    }
                }
            }
        }
        return FunctionCancellable {
            job.cancel()
        }
    }
}
