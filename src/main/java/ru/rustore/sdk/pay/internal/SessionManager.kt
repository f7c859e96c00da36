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
    val consoleApplicationId: ConsoleApplicationId,
    val networkApi: NetworkApi,
    val anonymousSessionHostProvider: AnonymousSessionHostProvider,
    private val crashReporter: CrashReporter,
) {
    val sessionStorage = networkApi.sessionStorage

    val brandingHolder = BrandingHolder()

    /** The last web and anonymous sessions, each also kept in its own store (by SessionUpdater2). */
    val webConfigStorage = lazy { AtomicReference<PaymentSession.WebConfig?>(null) }
    val cachedAnonymousSessionDataSource = lazy { CachedAnonymousSessionDataSource() }

    /** Sends session requests to the session host with no session, and reads their answers' body. */
    val deserializingHttpClient = DeserializingHttpClient(RequestFactory(this), DeprecatedLoggerHolder(crashReporter))

    /** The session of a user signed in to the RuStore app, and how its answer is read. */
    val storeSessionProvider = StoreSessionProvider(this, SessionResultMapper(this, authorized = true))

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

    /**
     * Sends a session [request] to the session host, with no session, and gives its answer's body.
     */
    fun request(request: SessionRequest): Single<JSONObject> =
        HttpClientResponseFlatMapper(deserializingHttpClient.httpClient)(request)
            .map(HttpResponseDeserializingMapper(deserializingHttpClient))

    private fun openSession(): Single<PaymentSession> {
        val context: Context = contextProvider.context
        return contextProvider.userProfileProvider.getUserProfile(context.packageName)
            .map(UserProfileMapper)
            .onErrorReturn(AlwaysFalseErrorPredicate)
            .flatMap { isUserAuthorizedInStore ->
                request(SessionRequest(this, isUserAuthorizedInStore))
                    .map(SessionResultMapper(this, isUserAuthorizedInStore))
            }
            .map(SessionUpdater(this))
    }

    fun parseSession(authorized: Boolean, body: JSONObject): PaymentSession {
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
