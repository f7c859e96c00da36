/*
 * Holds the SDK's shared objects as lazy properties, so each is built on its first read and then
 * reused, with dependencies resolved by reading other properties' value. Network and security form
 * a loop: networkApi takes signatureHolder, which needs keyStorageEntry, whose key loading calls
 * networkApi again. Subclasses supply the trust manager and the context provider. purchaseFlow is
 * the one member that builds a new object on every call. navigatorHolder throws until a pay screen
 * replaces it.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context
import ru.ok.tracer.lite.crash.report.TracerCrashReportLite
import ru.rustore.sdk.pay.IntentInteractor
import ru.rustore.sdk.pay.ProductInteractor
import ru.rustore.sdk.pay.PurchaseInteractor
import ru.rustore.sdk.pay.SubscriptionInteractor
import ru.rustore.sdk.pay.UserInteractor
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.reactive.single.map

/**
 * The SDK's one service locator: every part is built once, on first use.
 */
internal abstract class BasePaymentComponent(
    context: Context,
    val consoleApplicationId: ConsoleApplicationId,
    signedCertificates: List<String>,
) {
    val contextHolder = ContextHolder(context)

    val signedCertificatesHolder: Lazy<List<String>> = lazy { signedCertificates }

    /**
     * Crash reporting over TracerCrashReportLite; other parts receive it as their logger.
     */
    val crashReporter: Lazy<CrashReporter> = lazy { CrashReporter(TracerCrashReportLite(context)) }

    /**
     * Passed to NetworkApi as the Lazy itself, so building NetworkApi does not by itself create
     * the trust manager.
     */
    abstract val trustManager: Lazy<javax.net.ssl.X509TrustManager>

    abstract val contextProviderHolder: Lazy<ContextProvider>

    /**
     * Public keys are kept in the private preferences file ru.rustore.sdk.pay.public_keys. Loading
     * them fetches from PublicKeyHostProvider's host with executeUnsigned and parses the reply
     * with PublicKeysParser.
     */
    val keyStorageEntry: Lazy<KeyStorageEntry> = lazy {
        KeyStorageEntry(
            keyDtoMapper = PublicKeysParser,
            preferencesHolder = PreferencesHolder(
                context.getSharedPreferences("ru.rustore.sdk.pay.public_keys", Context.MODE_PRIVATE)
            ),
            loadKeys = {
                val host = PublicKeyHostProvider().getHost()
                networkApi.value.executeUnsigned(host, PublicKeysRequestProvider()).map(PublicKeysParser)
            },
        )
    }

    /**
     * Building this does not read networkApi: keyStorageEntry reads networkApi.value only inside
     * loadKeys, when the keys are fetched. So the loop through networkApi causes no recursive lazy
     * initialization.
     */
    val signatureHolder: Lazy<SignatureHolder> = lazy {
        SignatureHolder(
            publicKeyProvider = PublicKeyProvider(RepositoryHolder(keyStorageEntry.value), PublicKeyParser),
            logger = crashReporter.value,
        )
    }

    val networkApi: Lazy<NetworkApi> = lazy {
        // One ConnectionInterceptor instance goes both to the ResponseLogger and to NetworkApi
        // itself.
        val hook = ConnectionInterceptor()
        // signatureHolder and trustManager are handed over as Lazy, not as values, and response
        // logging is switched off.
        NetworkApi(trustManager, signatureHolder, ResponseLogger(enableLogging = false, hook = hook), hook)
    }

    /**
     * Anonymous sessions are requested from AnonymousSessionHostProvider's host, which a system
     * property can redirect.
     */
    val sessionManager: Lazy<SessionManager> = lazy {
        SessionManager(
            contextProvider = contextProviderHolder.value,
            consoleApplicationId = consoleApplicationId,
            networkApi = networkApi.value,
            anonymousSessionHostProvider = AnonymousSessionHostProvider(),
            crashReporter = crashReporter.value,
        )
    }

    /**
     * Unlike the other holders this uses by lazy delegation, so readers get the
     * SessionMapperHolder itself rather than a Lazy.
     */
    val sessionMapperHolder: SessionMapperHolder by lazy {
        SessionMapperHolder(sessionManager.value, SessionToStateMapper)
    }

    val paySheetRouter: Lazy<PaySheetRouter> = lazy { PaySheetRouter(contextHolder.context, this) }

    /**
     * This repository owns the CachedDataSource that purchaseFlow and productPurchaseRepository
     * also read, so they all see the same cached product purchase.
     */
    val purchaseRepository: Lazy<PurchaseRepository> = lazy {
        PurchaseRepository(
            networkDataSource = HttpClientDeserializerPair(networkApi.value, JsonFieldReader),
            cachedDataSource = CachedDataSource(),
            purchaseBrandingDataSource = PurchaseBrandingDataSource(sessionManager.value.brandingHolder),
            productPurchaseMapper = ProductPurchaseMapper,
            productPurchaseErrorMapper = ProductPurchaseErrorMapper,
        )
    }

    /**
     * Application purchases have their own store, separate from the product purchase cache.
     */
    val applicationPurchaseRepository: Lazy<PurchaseRepository2> = lazy {
        PurchaseRepository2(
            HttpRequestExecutor(RequestFactoryHolder2(), JsonFieldReader),
            ApplicationPurchaseStore(),
            PurchaseMappers(PurchaseStatusMapper(), PurchaseTypeMapper()),
        )
    }

    /**
     * Each event's map is the general parameters plus its own, and the right side of + wins. So if
     * the general map has a=1 and the event sends a=2, the event goes out with a=2.
     */
    val analytics: Lazy<Analytics> = lazy {
        Analytics { name, params ->
            with(analyticsDependencies.value) { analyticsSender.send(name, generalAnalyticsParametersFactory.create() + params) }
        }
    }

    /** The pay sheet's dispatch of a tapped payment method, navigating with [router]. */
    fun purchaseFlow(router: NavigationHolder) = PurchaseFlow(
        purchaseWithNewCardUseCase = PurchaseWithNewCardUseCase(sessionManager.value),
        purchaseWithMobilePhoneUseCase = PurchaseWithMobilePhoneUseCase(sessionManager.value),
        updateApplicationPurchaseTypeUseCase = PurchaseTypeUpdater(applicationPurchaseRepository.value),
        updateProductPurchaseTypeUseCase = PurchaseInteractor2(purchaseRepository.value),
        setPaymentTypeUseCase = purchaseRepository.value,
        getProductPurchaseUseCase = ProductPurchaseHolder(ProductPurchaseHolder.Holder(purchaseRepository.value.cachedDataSource)),
        router = router,
        analytics = analytics.value,
        logger = crashReporter.value,
    )

    val purchaseInteractorHolder: Lazy<PurchaseInteractor> = lazy { PurchaseInteractor(this) }

    val productInteractorHolder: Lazy<ProductInteractor> = lazy { ProductInteractor() }

    val intentInteractorHolder: Lazy<IntentInteractor> = lazy { IntentInteractor() }

    val userInteractorHolder: Lazy<UserInteractor> = lazy { UserInteractor(this) }

    val subscriptionInteractorHolder: Lazy<SubscriptionInteractor> = lazy { SubscriptionInteractor(this) }

    val authorizationCheck: Lazy<AuthorizationCheck> = lazy { AuthorizationCheck(contextHolder.context) }

    val productRepositoryHolder: Lazy<ProductRepositoryHolder> = lazy { ProductRepositoryHolder(ProductRepository()) }

    val themeRepository: Lazy<SdkThemeRepository> = lazy { SdkThemeRepository() }

    val purchaseResultRouter: Lazy<PurchaseResultRouter> = lazy { PurchaseResultRouter() }

    val themedUrlBuilder: Lazy<ThemedUrlBuilder> = lazy { ThemedUrlBuilder(themeRepository.value) }

    val captchaSession: Lazy<CaptchaSession> = lazy { CaptchaSession() }

    val urlMatcherLazy: Lazy<UrlMatcher> = lazy { UrlMatcher() }

    /**
     * Shares the purchase repository's CachedDataSource rather than holding a cache of its own.
     */
    val productPurchaseRepository: Lazy<ProductPurchaseRepository> = lazy { ProductPurchaseRepository(sessionManager.value, purchaseRepository.value.cachedDataSource) }

    /**
     * Payment methods and discounts are parsed together: discountRepository's deserializer and
     * mapper are reused here, so reading this also builds discountRepository.
     */
    val paymentSystemTrigger: Lazy<PaymentSystemTrigger> = lazy {
        PaymentSystemTrigger(
            sessionManager.value,
            PaymentMethodsParser(NetworkClient2(networkApi.value, PaymentDeserializers(PaymentMethodsDeserializer(PaymentMethodMapper), discountRepository.value.remoteDataSource.deserializer))),
            PaymentExtrasMapperFunction(PaymentMapperBundle(PaymentMethodMapper2, discountRepository.value.mapper, crashReporter.value)),
        )
    }

    val repositoryProvider: Lazy<RepositoryProvider> = lazy { RepositoryProvider(productRepositoryHolder.value.repository) }

    val eventHolder: Lazy<EventHolder> = lazy { EventHolder() }

    val lastUsedPaymentMethodRepository: Lazy<LastUsedPaymentMethodRepository> = lazy { LastUsedPaymentMethodRepository() }

    val bindingInteractor: Lazy<BindingInteractor> = lazy { BindingInteractor(sessionManager.value) }

    val sbpInteractor: Lazy<SbpInteractor> = lazy { SbpInteractor(sessionManager.value) }

    val sbpBindingInteractor: Lazy<SbpBindingInteractor> = lazy {
        SbpBindingInteractor(eventHolder.value, SbpBindingInteractor.BindingRepository(sessionManager.value))
    }

    val paymentMethodsRepository: Lazy<PaymentMethodsRepository> = lazy { PaymentMethodsRepository() }

    val resultChannel: Lazy<PurchaseResultChannel> = lazy { PurchaseResultChannel(this) }

    val purchaseInteractor: Lazy<PurchaseInteractor2> = lazy { PurchaseInteractor2(purchaseRepository.value) }

    /**
     * Read on each analytics event, so the first event sent builds it.
     */
    val analyticsDependencies: Lazy<AnalyticsDependencies2> = lazy {
        AnalyticsDependencies2(GeneralAnalyticsParametersFactory(consoleApplicationId), AnalyticsSender())
    }

    /** The purchase's coupons and bonuses as the discount endpoint computes them. */
    val discountRepository: Lazy<DiscountRepository> = lazy {
        DiscountRepository(
            DiscountRemoteDataSource(DiscountRequestFactory(sessionManager.value), DiscountDeserializer()),
            CouponsBonusesMapper(
                CouponMappers(DateTimeMapper(), StatusMapper(crashReporter.value), SegmentMapper()),
                BonusesMapper(crashReporter.value),
            ),
        )
    }

    /**
     * The reducer and the interactor below each wrap the same discountRepository in a
     * DiscountSource of their own.
     */
    val discountSelectionReducer: Lazy<DiscountSelectionReducer> = lazy {
        DiscountSelectionReducer(DiscountSource(discountRepository.value), SelectedCouponsFactory, analytics.value)
    }

    val discountSelectionInteractor: Lazy<DiscountSelectionInteractor> = lazy {
        DiscountSelectionInteractor(DiscountSource(discountRepository.value), SelectedCouponsFactory, BonusesStateMapper, analytics.value)
    }

    /** The navigator of the pay screen now open, set by the screen's activity. */
    @Volatile
    var navigatorHolder: Lazy<NavigatorHolder> = lazy { throw IllegalStateException("No pay screen is open") }
}
