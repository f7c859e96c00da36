package com.tencent.tddiag.proguard

import com.tencent.tddiag.util.LogUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class RetryInterceptor(private val maxRetries: Int) : Interceptor {
    /**
     * The counter is local to each intercept call, so it starts at zero per request. Before each retry
     * the calling thread sleeps attempts × 5000 ms. Example: with maxRetries 3 the request runs at
     * 0 s, then after 5 s, then after 10 s, and the third IOException is rethrown.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var attempts = 0
        while (true) {
            try {
                if (attempts > 0) {
                    val timeout = attempts * 5000L
                    LogUtil.i("tddiag.retry", "retry $attempts for ${request.url} in ${timeout}ms")
                    Thread.sleep(timeout)
                }
                return chain.proceed(request)
            } catch (e: IOException) {
                attempts++
                if (attempts >= maxRetries) {
                    throw e
                }
            }
        }
    }
}
