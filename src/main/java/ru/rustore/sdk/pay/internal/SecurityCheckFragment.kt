/*
 * Shows the captcha security check in a web view inside a fragment. The view model is built from
 * the Url passed in the "securityCheckUrl" argument. Once the view exists, each state the view
 * model emits sets up the web view and loads that state's URL. Page script reaches the view model
 * through a bridge named "Android" with three handlers, for success, close and error. A load
 * failure on the check URL is also reported as an error. Web view history is saved to and restored
 * from the "webViewState" bundle.
 */
package ru.rustore.sdk.pay.internal

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe

internal class SecurityCheckFragment : Fragment(R.layout.sdk_pay_security_check_fragment) {

    /**
     * On API 33 and later the Url is read with the class-typed getSerializable, and on older
     * versions with a cast. A missing or wrongly typed value throws IllegalArgumentException when
     * the view model is first built.
     */
    private val viewModel by viewModels<CaptchaViewModel> {
        val bundle = requireArguments()
        val url = if (Build.VERSION.SDK_INT >= 33) bundle.getSerializable("securityCheckUrl", Url::class.java) else bundle.getSerializable("securityCheckUrl") as? Url
        SecurityCheckViewModelFactory(url ?: throw IllegalArgumentException("Required value was null."))
    }
    private var subscription: Disposable? = null
    private var webView: WebView? = null

    @SuppressLint(value = ["SetJavaScriptEnabled"])
    private fun setupWebView(securityCheckUrl: Url, savedInstanceState: Bundle?) {
        webView?.apply {
            setBackgroundColor(requireContext().getColor(ThemeColorResolver.resolve(requireContext(), R.attr.sdk_pay_surface_primary, R.color.sdk_pay_surface_primary_light)))
            addJavascriptInterface(PaymentJsBridge(SuccessPassingHandler(viewModel = viewModel), CloseHandler(viewModel = viewModel), WebErrorHandler(viewModel = viewModel)), "Android")
            webViewClient = object : WebViewClient() {
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    // Throws if the payment client was never initialized. Only requests that the
                    // matcher matches against the check URL are reported, and all other failing
                    // requests are ignored.
                    val component = PaymentComponent.instance
                        ?: throw RuStorePaymentException.RuStorePayClientNotCreated("To get an instance of the RuStorePayClient, you must first initialize it")
                    val urlMatcher = component.urlMatcherLazy.value
                    if (urlMatcher.matches(request, securityCheckUrl.value)) {
                        viewModel.reportError(RuStorePaymentException.RuStorePaymentCommonException("Error description: " + error?.description + ". Error code: " + error?.errorCode))
                    }
                }
            }
            settings.javaScriptEnabled = true
            // Keeps the parent from intercepting gestures while the web view is touched or scrolled
            setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) view.parent.requestDisallowInterceptTouchEvent(true) else {
                    if (event.action == MotionEvent.ACTION_UP) {
                        view.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                // Returning false leaves the event to the web view's own touch handling.
                false
            }
            loadUrl(securityCheckUrl.value)
        }
        if (savedInstanceState != null) {
            val bundle = savedInstanceState.getBundle("webViewState")
            if (bundle != null) {
                webView?.restoreState(bundle)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The subscription is disposed before the web view is destroyed. Nulling the field makes
        // any later setupWebView call skip the view through the safe call.
        subscription?.dispose()
        webView?.destroy()
        webView = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle()
        webView?.let {
            it.saveState(bundle)
        }
        // A bundle is stored even when there is no web view, so a restore finds it empty rather
        // than null.
        outState.putBundle("webViewState", bundle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.security_check_web_view)
        subscription = viewModel.state.observe().subscribe(onNext = { state ->
            setupWebView(state.securityCheckUrl, savedInstanceState)
        })
    }
}
