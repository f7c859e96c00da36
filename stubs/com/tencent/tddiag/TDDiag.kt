// Placeholder until src/main/java/com/tencent/tddiag/TDDiag.kt compiles (tddiag helper): delete this file then.
package com.tencent.tddiag

object TDDiag {
    @JvmStatic
    fun setUserId(id: String) {
    }

    @JvmStatic
    fun syncConfig(force: Boolean = false): Boolean = false
}
