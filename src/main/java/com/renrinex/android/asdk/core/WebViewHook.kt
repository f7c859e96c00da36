package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.log.LogUtil2
import java.lang.reflect.Proxy

object WebViewHook {
    @JvmStatic
    fun hookWebViewFactory() {
        // Any reflection failure is logged and swallowed; since the field is set last, a failure
        // leaves the original provider in place.
        try {
            // 1. 获取 WebViewFactory 的私有 Field sProviderInstance
            val factoryClass = Class.forName("android.webkit.WebViewFactory")
            val providerField = factoryClass.getDeclaredField("sProviderInstance")
            providerField.isAccessible = true
            // getProvider() is static, so it is called with a null receiver; it loads the provider
            // (the field stays null until the first WebView) and the value goes to the handler unchanged.
            val originalProvider = factoryClass.getDeclaredMethod("getProvider").apply { isAccessible = true }.invoke(null)
            LogUtil2.logDebug("WebViewHook", "-----originalProvider-----${originalProvider}")
            // 2. 获取 android.webkit.WebViewFactoryProvider 接口
            val interfaces = arrayOf(Class.forName("android.webkit.WebViewFactoryProvider"))

            // 3. 创建动态代理实例
            val proxyInstance = Proxy.newProxyInstance(
                interfaces[0].classLoader,
                interfaces,
                WebViewProviderHandler(originalProvider)
            )

            // 4. 将 sProviderInstance 替换为代理对象
            providerField.set(null, proxyInstance)

            LogUtil2.logDebug("WebViewHook", "WebViewFactoryProvider hooked successfully")
        } catch (e: Exception) {
            LogUtil2.logger.error("tag:{WebViewHook}, msg:{Hook WebViewFactory failed}", e)
        }
    }
}
