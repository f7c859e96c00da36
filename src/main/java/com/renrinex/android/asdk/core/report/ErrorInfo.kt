/*
 * Turns a Throwable and its direct cause into the return_code, error_msg and error_stack entries
 * of an event map. Every ReportEvents method that takes a Throwable starts its map here, so these
 * keys come first in insertion order.
 */
package com.renrinex.android.asdk.core.report

import com.renrinex.android.asdk.base.ASDKException

object ErrorInfo {

    fun describeException(e: Throwable?): String {
        // A null throwable is reported as return code "0", with an empty message and an empty
        // stack.
        if (e == null) return "0"
        val ex = if (e.cause != null) {
            // Only one level of cause is described. For example, an IOException wrapping a
            // SocketException gives "java.io.IOException/java.net.SocketException".
            e.javaClass.name + '/' + e.cause?.javaClass?.name
        } else {
            e.javaClass.name
        }
        return ex
    }

    fun putErrorInfo(
            map: LinkedHashMap<String, Any?>,
            e: Throwable?,
    ): MutableMap<String, Any?> {
        map["return_code"] = describeException(e)
        val m = if (e != null) {
            if (e.cause != null) {
                e.message + '/' + e.cause?.message
            } else {
                e.message ?: ""
            }
        } else {
            ""
        }
        map["error_msg"] = m

        // The stack is left empty only for an ASDKException with no cause. Any other throwable, or
        // an ASDKException that wraps a cause, gets up to three of its own top frames.
        val err = if (e != null && (e !is ASDKException || e.cause != null)) {
            val stackTrace = e.stackTrace
            val sb = StringBuilder()
            //过滤重复的堆栈行
            val lowStack: MutableSet<String?> = mutableSetOf()
            for (i in 0 until 3.coerceAtMost(stackTrace.size)) {
                sb.append(stackTrace[i].toString().also { lowStack.add(it) }).append("\n")
            }
            val cause = e.cause
            cause?.let {
                sb.append("caused by ").append(cause.javaClass.name).append("\n")
                val stack = cause.stackTrace
                // Up to three of the cause's top frames are added, skipping any already printed
                // from the outer throwable.
                for (i in 0 until 3.coerceAtMost(stack.size)) {
                    if (!lowStack.contains(stack[i].toString())) {
                        sb.append(stack[i].toString()).append("\n")
                    }
                }
            }
            sb.toString().trim()
        } else {
            ""
        }

        map["error_stack"] = err

        return map
    }
}
