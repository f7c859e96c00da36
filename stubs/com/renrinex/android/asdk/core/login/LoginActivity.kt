// Placeholder until src/main/java/.../core/login/LoginActivity.kt compiles (login, issue 5): delete this file then.
package com.renrinex.android.asdk.core.login

import android.app.Activity
import com.renrinex.android.asdk.base.LoginListener

internal class LoginActivity : Activity() {
    companion object {
        var loginListener: LoginListener? = null
        var loginId = ""
    }
}
