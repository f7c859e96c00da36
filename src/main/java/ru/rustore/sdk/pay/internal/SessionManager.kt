package ru.rustore.sdk.pay.internal

import android.content.Context
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.flatMap
import ru.rustore.sdk.reactive.single.map
import ru.rustore.sdk.reactive.single.onErrorReturn

/**
 * Holds the payment session. A user signed in to the RuStore app (asked over its user-profile
 * service) gets an authorized session, anyone else an anonymous one.
 */
internal class SessionManager(
    val contextProvider: ContextProvider,
    private val consoleApplicationId: ConsoleApplicationId,
    val networkApi: NetworkApi,
    private val anonymousSessionHostProvider: AnonymousSessionHostProvider,
    private val crashReporter: CrashReporter,
) {
    val sessionStorage = networkApi.sessionStorage

    val brandingHolder = BrandingHolder()

    /** The last web and anonymous sessions, each also kept in its own store (by SessionUpdater2). */
    val webConfigStorage = lazy { AtomicReference<PaymentSession.WebConfig?>(null) }
    val cachedAnonymousSessionDataSource = lazy { CachedAnonymousSessionDataSource() }

    /**
     * Branding of the current session.
     */
    class BrandingHolder {
        @Volatile
        var branding: PurchaseBranding? = null
    }

    /**
     * State of a session in use.
     */
    sealed interface Active {
        data class Authorized(val session: PaymentSession) : Active
    }

    class SessionStorage {
        val session = AtomicReference<PaymentSession?>(null)
    }

    /**
     * Runs [request] with the current session, opening one first if there is none.
     */
    fun <T> authorize(request: (PaymentSession) -> Single<T>): Single<T> =
        (sessionStorage.session.get()?.let { Single.just(it) } ?: openSession()).flatMap(request)

    /**
     * Sends [request] to [host], by default the session's payment host, with the session's pay token.
     */
    fun request(request: PaymentRequest, host: String? = null): Single<NetworkResponse> =
        authorize { session -> networkApi.execute(host ?: session.paymentBaseUrl, request, session.payToken) }

    private fun openSession(): Single<PaymentSession> {
        val context: Context = contextProvider.context
        return contextProvider.userProfileProvider.getUserProfile(context.packageName)
            .map(UserProfileMapper)
            .onErrorReturn(AlwaysFalseErrorPredicate)
            .flatMap { isUserAuthorizedInStore ->
                val path = if (isUserAuthorizedInStore) "api/v1/session/authorized" else "api/v1/session/anonymous"
                val body = JSONObject()
                    .put("consoleApplicationId", consoleApplicationId.value)
                    .put("packageName", context.packageName)
                networkApi.execute(anonymousSessionHostProvider.getHost(), PaymentRequest.Json(path, body.toString()), null)
                    .map { response -> parseSession(isUserAuthorizedInStore, response) }
            }
            .map(SessionUpdater(this))
    }

    private fun parseSession(authorized: Boolean, response: NetworkResponse): PaymentSession {
        val body = JSONObject(response.body).getJSONObject("body")
        val paymentBaseUrl = body.getString("paymentBaseUrl")
        val payToken = body.getString("payToken")
        val sandboxEnabled = body.optBoolean("sandboxEnabled")
        val whiteLabelEnabled = body.optBoolean("whiteLabelEnabled")
        return if (authorized) {
            PaymentSession.AuthorizedConfig(
                paymentBaseUrl = paymentBaseUrl,
                payToken = payToken,
                sandboxEnabled = sandboxEnabled,
                config = ConfigParser(crashReporter).parseConfig(body),
                whiteLabelEnabled = whiteLabelEnabled,
            )
        } else {
            PaymentSession.AnonymousConfig(paymentBaseUrl, payToken, sandboxEnabled, whiteLabelEnabled)
        }
    }
}
