/*
 * Holds the shared "BuglyManager" logger as a static field through @JvmField.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.log.LoggerFactory

internal abstract class BuglyLogHolder {
    companion object {
        @JvmField
        val logger = LoggerFactory.getLogger("BuglyManager")
    }
}
