/*
 * Converts any value to text with every dollar sign backslash-escaped.
 */
package com.tencent.tddiag.proguard

internal object DollarEscaper : (Any?) -> String {
    override fun invoke(o: Any?): String {
        return o.toString().replace("$", "\\$")
    }
}
