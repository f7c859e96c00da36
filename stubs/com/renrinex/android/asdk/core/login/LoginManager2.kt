// Placeholder until src/main/java/.../core/login/LoginManager2.kt compiles (login, issue 5): delete this file then.
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.LoginMethod

object LoginManager2 {
    internal val log = LoggerFactory.getLogger("loginLog|LoginManagerLog")
    internal val loginMethods = ArrayList<LoginMethod>()
    internal val pendingResults = LinkedHashMap<String, Any>()

    @JvmStatic
    fun getLoginMethods(): ArrayList<LoginMethod> = ArrayList(loginMethods)

    fun hasLoginSuccess(): Boolean = false

    fun startFetchLoginResult() {
    }
}
