package com.renrinex.android.asdk.core.utils

/**
 * Test environment: the SDK runs inside one of its example apps.
 */
object EnvUtils {
    fun isTestEnv(): Boolean = ProcessUtil2.isExampleApp()
}
