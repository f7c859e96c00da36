/*
 * Loads the native asdkcore library when the object is first accessed. All six methods are
 * external and implemented in that library, so a load failure surfaces on that first access.
 */
package com.renrinex.android.asdk.core

import android.content.Context

object NetCore {
    init {
        System.loadLibrary("asdkcore")
    }

    external fun initContext(context: Context, signServer: String, debugSignServer: String): String
    external fun getInitGZipRequestString(data: ByteArray, iv: ByteArray): String
    external fun getInitGZipResponseString(value: String, iv: String): String
    external fun getGZipRequestString(data: ByteArray, iv: ByteArray): String
    external fun getGZipResponseString(value: String, iv: String): String
    external fun sign(data: ByteArray, key: String): ByteArray

}
