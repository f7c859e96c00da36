package com.tencent.tddiag.proguard

/**
 * null until initialize reads the app's debuggable flag; only false swallows errors.
 */
object DebugConfig {
    @JvmStatic
    var debug: Boolean? = null
}
